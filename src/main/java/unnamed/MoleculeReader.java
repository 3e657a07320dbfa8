package unnamed;

import java.io.IOException;

/**
 * Reads molecules one by one from a stream.
 */
public interface MoleculeReader {
  void setStream(MoleculeInput is) throws IOException;

  /**
   * Fills mol with the next molecule; false when there is none.
   */
  boolean readMolecule(Molecule mol) throws IOException;
}
