package unnamed;

import java.io.IOException;

/**
 * A reader taking its lines from a LineReader, read with read().
 */
public interface Importer extends MoleculeReader {
  void setReader(LineReader reader) throws IOException;

  boolean read(Molecule mol) throws IOException;

  default void setStream(MoleculeInput is) throws IOException {
    setReader(is);
  }

  default boolean readMolecule(Molecule mol) throws IOException {
    return read(mol);
  }
}
