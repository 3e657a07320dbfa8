/*
 * Exercises the model shared by the readers and writers: Atom's element and query-code tables,
 * implicit hydrogen counting, the packing of molfile bond fields into flags, addBond linking a
 * bond into both atoms, component collection, and loading an Exporter by short name. The helpers
 * atoms and bond build molecules without any reader.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

/** The data core the readers and writers stand on. */
public class DataCoreTest {

  @Test
  public void elementTablesBothWays() {
    // Symbol and number convert back and forth for every element from 1 to 109.
    for (int z = 1; z <= 109; z++)
      assertEquals(z, Atom.numberOf(Atom.symbolOf(z)));
    assertEquals(6, Atom.numberOf("C"));
    assertEquals(17, Atom.numberOf("Cl"));
    assertEquals("Mt", Atom.symbolOf(109));
    assertEquals("Iron", Atom.getElementName(26));
    assertEquals(40, Atom.getElectronegativity(9));
    assertEquals(-3, Atom.getOxidationState(7, Atom.getOxidationStateCount(7) - 1));
    // query codes; the NOT flag 0x1000 still reads as a list
    assertEquals(110, Atom.parseCode("L  "));
    assertEquals(112, Atom.numberOf("A"));
    assertEquals(113, Atom.numberOf("Q"));
    assertEquals("L", Atom.symbolOf(4206));
    assertEquals("Q", Atom.symbolOf(113));
    assertEquals(0, Atom.numberOf("Xx"));
  }

  /** Atoms a and b joined by a bond of these flags through addBond. */
  private static AtomProperty bond(Molecule m, int a, int b, int flags) {
    AtomProperty bd = new AtomProperty(m.getAtom(a), m.getAtom(b), flags);
    m.addBond(bd);
    return bd;
  }

  /**
   * Each code becomes the atom at index i of m, and the tests reach the atoms through getAtom.
   */
  private static Molecule atoms(int... codes) {
    Molecule m = new Molecule();
    for (int i = 0; i < codes.length; i++)
      Atom.create(codes[i], m, i);
    return m;
  }

  @Test
  public void implicitHydrogens() {
    Molecule m = atoms(6, 8, 7, 6, 8, 7, 6, 6, 6);
    bond(m, 0, 1, 2);                     // H2C=O
    bond(m, 2, 3, 3);                     // N#C-H
    m.getAtom(4).setCharge(-1);           // O- alone
    m.getAtom(5).setCharge(1);            // NH4+
    bond(m, 6, 7, 4);                     // a carbon with two aromatic bonds
    bond(m, 6, 8, 4);
    // Per atom: the C of C=O has 2 left, so 2; the O and the nitrile N have none; the nitrile C
    // has 1; O- has 1; NH4+ has 4; the carbon with two aromatic bonds has 1; each neighbour with
    // one aromatic bond has 2.
    int[] expected = {2, 0, 0, 1, 1, 4, 1, 2, 2};
    for (int i = 0; i < expected.length; i++)
      assertEquals("atom " + i, expected[i], m.getAtom(i).getImplicitHCount());
    Atom c = m.getAtom(0);
    c.setCharge(1);                       // HC+=O
    assertEquals(1, c.getImplicitHCount());
    c.setCharge(0);
    // With valence 3 set explicitly, the double bond uses 2, leaving 1 H.
    c.setProperty("v", 3);                // an explicit valence wins
    assertEquals(1, c.getImplicitHCount());
    assertEquals(0, Atom.create(112, m, 9).getImplicitHCount());
  }

  @Test
  public void bondFlagsAsMolImportPacksThem() throws Exception {
    String mol = "\n\n\n  2  2  0  0  0  0  0  0  0  0999 V2000\n"
      + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
      + "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
      + "  1  2  2  1  0  1  0\n"
      + "  2  1  8  6  0  2  0\n"
      + "M  END\n";
    Molecule m = new Molecule();
    ReaderFactory.createReader(new MoleculeInput(new ByteArrayInputStream(mol.getBytes()))).readMolecule(m);
    AtomProperty b = m.getBond(0);
    // The first bond line gives order 2, stereo 1 and topology 1, packed as 2 + 8 + 64 = 74: order
    // in the low bits, stereo shifted by 3 and topology by 6.
    assertEquals(2 | 1 << 3 | 1 << 6, b.getFlags());
    assertEquals(2, b.getOrder());
    assertEquals(1, b.getStereo());
    assertEquals(1, b.getTopology());
    b = m.getBond(1);
    // Bond type 8 reads back as type 0, and the length is the distance of 1.0 between the two
    // atoms.
    assertEquals(0, b.getType());
    assertEquals(6, b.getStereo());
    assertEquals(2, b.getTopology());
    assertEquals(1.0, b.getLength(), 1e-9);
  }

  @Test
  public void addBondWiresBothAtoms() {
    Molecule m = atoms(6, 8);
    AtomProperty loose = new AtomProperty(m.getAtom(0), m.getAtom(1), 1);
    assertTrue(m.getAtom(0).getEdges().isEmpty());
    assertFalse(m.containsBond(loose));
    AtomProperty b = bond(m, 0, 1, 1);
    assertSame(b, m.getAtom(0).getEdges().elementAt(0));
    assertSame(b, m.getAtom(1).getBonds().elementAt(0));
    assertSame(m.getAtom(1), b.getOtherEnd(m.getAtom(0)));
    assertSame(m.getAtom(0), b.getOtherEnd(m.getAtom(1)));
    assertTrue(m.isRealBond(b));
    assertEquals(1, m.getEdgeCount());
  }

  @Test
  public void collectConnectedOverTwoParts() {
    Molecule m = atoms(6, 6, 6, 8, 7);    // a three-ring, then O-N
    bond(m, 0, 1, 1);
    bond(m, 1, 2, 1);
    bond(m, 2, 0, 1);
    bond(m, 3, 4, 1);
    // collectConnected includes the start atom and lists each ring atom once despite the ring
    // closure, so the three-ring gives 3 and O-N gives 2.
    Vector ring = new Vector(), pair = new Vector();
    m.getAtom(1).collectConnected(ring);
    m.getAtom(4).collectConnected(pair);
    assertEquals(3, ring.size());
    assertTrue(ring.contains(m.getAtom(0)) && ring.contains(m.getAtom(2)));
    assertEquals(2, pair.size());
    assertTrue(pair.contains(m.getAtom(3)));
  }

  @Test
  public void loadsModuleByName() {
    Molecule m = atoms(8, 6);
    bond(m, 0, 1, 1);
    // The short name resolves to the class in beldetia.marvin.modules, and process takes the
    // molecule and the format name as an Object array. An unknown name raises
    // IllegalArgumentException naming it.
    Object module = Exporter.createModule("SmilesExport");
    assertEquals("beldetia.marvin.modules.SmilesExport", module.getClass().getName());
    assertEquals("CO", ((Exporter) module).process(new Object[] {m, "smiles"}));
    assertEquals("CO", m.exportToFormat("smiles"));
    try {
      Exporter.createModule("NoSuchModule");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().indexOf("NoSuchModule") >= 0);
    }
  }
}
