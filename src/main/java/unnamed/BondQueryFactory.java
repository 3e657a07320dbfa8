package unnamed;

/**
 * Makes bond queries for the periodic tables.
 */
public class BondQueryFactory {
  /**
   * A two-atom molecule of one bond with these flags, the atoms one unit apart on the x axis.
   */
  public static Molecule createBondQuery(int flags) {
    Molecule m = new Molecule();
    Atom a1 = Atom.create(6, m, 0), a2 = Atom.create(6, m, 1);
    a1.x = -0.5;
    a2.x = 0.5;
    m.addBond(new AtomProperty(a1, a2, flags));
    return m;
  }
}
