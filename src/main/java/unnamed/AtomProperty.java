package unnamed;

/**
 * A bond. Its flags pack the type in bits 0-2 (1-3 order, 4 aromatic, 5 single or double,
 * 6 single or aromatic, 7 double or aromatic, 0 any), the stereo in bits 3-5 (1 up, 6 down)
 * and the topology in bits 6-7 (1 ring, 2 chain).
 */
public class AtomProperty implements EndpointBond {
  private Atom atom1, atom2;
  private int flags;

  /**
   * The atoms' edge vectors are left as they are.
   */
  public AtomProperty(Atom atom1, Atom atom2, int flags) {
    this.atom1 = atom1;
    this.atom2 = atom2;
    this.flags = flags;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int getType() {
    return flags & 7;
  }

  public int getOrder() {
    return flags & 7;
  }

  public int getStereo() {
    return (flags >> 3) & 7;
  }

  public int getTopology() {
    return (flags >> 6) & 3;
  }

  public Atom getSource() { return atom1; }
  public Atom getFirstAtom() { return atom1; }
  public Atom getSourceVertex() { return atom1; }
  public Atom getAtom1() { return atom1; }

  public Atom getTarget() { return atom2; }
  public Atom getSecondAtom() { return atom2; }
  public Atom getDestVertex() { return atom2; }
  public Atom getAtom2() { return atom2; }

  public Atom getOtherEnd(Vertex v) {
    return (v == atom1) ? atom2 : atom1;
  }

  public double getLength() {
    double dx = atom1.x - atom2.x, dy = atom1.y - atom2.y, dz = atom1.z - atom2.z;
    return Math.sqrt(dx*dx + dy*dy + dz*dz);
  }
}
