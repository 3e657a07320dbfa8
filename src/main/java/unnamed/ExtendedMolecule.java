package unnamed;

import java.util.Vector;

/**
 * The molecule as the readers fill it.
 */
public interface ExtendedMolecule extends MoleculeData {
  Vector getBondVector();

  Vector getAtomVector();
}
