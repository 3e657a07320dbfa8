package unnamed;

import java.util.Vector;

/**
 * The atom and bond vectors of a molecule.
 */
public interface MoleculeData extends MolGraph {
  Vector getEdges();

  Vector getAtomList();

  void addBond(AtomProperty b);

  int getRealBondCount();

  boolean isRealBond(AtomProperty b);
}
