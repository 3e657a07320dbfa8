package unnamed;

/**
 * A bond seen through its two end atoms.
 */
public interface EndpointBond extends Bond {
  Atom getSource();
  Atom getFirstAtom();
  Atom getSourceVertex();
  Atom getAtom1();

  Atom getTarget();
  Atom getSecondAtom();
  Atom getDestVertex();
  Atom getAtom2();
}
