/*
 * Reads molecules from gzip-compressed input: setStream wraps the stream in a GZIPInputStream and
 * gets a reader for the decompressed data, and readMolecule delegates to that reader, so setStream
 * must be called first.
 */
package beldetia.marvin.modules;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import unnamed.Molecule;
import unnamed.MoleculeInput;
import unnamed.MoleculeReader;
import unnamed.ReaderFactory;

public class GzImport implements MoleculeReader {
  MoleculeReader delegate;

  public void setStream(MoleculeInput is) throws IOException {
    this.delegate = ReaderFactory.createReader(new MoleculeInput(new GZIPInputStream(is)));
  }

  public boolean readMolecule(Molecule mol) throws IOException {
    return delegate.readMolecule(mol);
  }
}
