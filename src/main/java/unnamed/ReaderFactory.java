/*
 * Maps the format that MoleculeInput detects to an importer module, creates it by name and binds
 * the stream to it; a null format raises IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Picks the importer module for the format of a stream.
 */
public class ReaderFactory {
  public static MoleculeReader createReader(MoleculeInput is) throws IOException {
    String format = is.getFormat();
    if (format == null)
      throw new IOException("No molecule in the input.");
    // Every other format, mol and csmol included, goes to MolImport.
    String module = format.equals("gz") ? "GzImport"
      : format.equals("sybyl") ? "SybylImport"
      : format.equals("smiles") ? "SmilesImport" : "MolImport";
    MoleculeReader reader = (MoleculeReader) Exporter.createModule(module);
    reader.setStream(is);
    return reader;
  }
}
