/*
 * Exports molecules through Molecule.exportToFormat and checks each format's text for fixed
 * substrings. Where a reader exists, the text is parsed again with ReadersTest's read and compared
 * with the source by assertSameMolecule. The query molfile drives the mol, csmol and gz round
 * trips. ETHANOL, whose O sits at 1.54 + 1.43·cos 70.5° = 2.0174 and 1.43·sin 70.5° = 1.3481,
 * feeds the sybyl, pov and xyz checks. The last test lays out SMILES molecules with RangeScale and
 * checks the geometry.
 */
package beldetia.marvin.modules;

import static beldetia.marvin.modules.ReadersTest.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

import unnamed.Atom;
import unnamed.AtomProperty;
import unnamed.Molecule;
import unnamed.MoleculeInput;
import unnamed.RangeScale;
import unnamed.ReaderFactory;

/** Writing every format, read back where a reader exists. */
public class WritersTest {

  /** Ethanol with real bond lengths: C-C 1.54, C-O 1.43, at 109.5 degrees, lifted to z 0.25. */
  static final String ETHANOL = molfile("ethanol", 3, 2, atom(0, 0, 0.25, "C", 0) + atom(1.54, 0, 0.25, "C", 0)
    + atom(2.0174, 1.3481, 0.25, "O", 0) + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\n");

  /**
   * Atoms and bonds are compared by index, so both molecules must list them in the same order.
   * Coordinates may differ by 1e-4, the rounding of four-decimal formats. Bond ends are compared
   * as atom indices because the two molecules hold different Atom objects.
   */
  static void assertSameMolecule(Molecule a, Molecule b) {
    assertEquals(a.getAtomCount(), b.getAtomCount());
    assertEquals(a.getBondCount(), b.getBondCount());
    for (int i = 0; i < a.getAtomCount(); i++) {
      Atom p = a.getAtom(i), q = b.getAtom(i);
      assertEquals(p.getAtno(), q.getAtno());
      assertEquals(p.getCharge(), q.getCharge());
      assertEquals(p.x, q.x, 1e-4);
      assertEquals(p.y, q.y, 1e-4);
      assertEquals(p.z, q.z, 1e-4);
    }
    for (int i = 0; i < a.getBondCount(); i++) {
      assertEquals(a.getBond(i).getFlags(), b.getBond(i).getFlags());
      assertEquals(a.indexOf(a.getBond(i).getAtom1()), b.indexOf(b.getBond(i).getAtom1()));
      assertEquals(a.indexOf(a.getBond(i).getAtom2()), b.indexOf(b.getBond(i).getAtom2()));
    }
  }

  @Test
  public void molfileRoundTrip() throws IOException {
    Molecule m = read(QUERY_MOL);
    String text = m.exportToFormat("mol");
    // Atom 3 of the molfile, getAtom(2) below, carries a two-element list written O then N, and
    // atom 4 the SMARTS [C;H2]. indexOf > 0 also requires that neither line opens the text.
    assertTrue(text.indexOf("M  ALS   3  2 F    O   N\n") > 0);
    assertTrue(text.indexOf("M  MRV SMA   4 [C;H2]\n") > 0);
    Molecule back = read(text);
    assertSameMolecule(m, back);
    assertEquals("Me", back.getAtom(0).getAlias());
    assertArrayEquals(new int[] {8, 7}, back.getAtom(2).getAtomList());
    assertEquals("[C;H2]", back.getAtom(3).getSmarts(2));
    assertEquals(2, back.getAtom(3).getQueryProperty("H"));
  }

  @Test
  public void csmolRoundTrip() throws IOException {
    Molecule m = read(QUERY_MOL);
    String text = m.exportToFormat("csmol");
    // The format is detected from the bytes alone, so the csmol text must be recognisable with no
    // name or extension.
    assertEquals("csmol", input(text.getBytes()).getFormat());
    Molecule back = read(text);
    assertSameMolecule(m, back);
    assertArrayEquals(new int[] {8, 7}, back.getAtom(2).getAtomList());
  }

  @Test
  public void smiles() throws IOException {
    // Output is canonical: two atom orders of one molecule give one string, and disconnected parts
    // come out in a fixed order, the ammonium before the chloride whatever the input order.
    assertEquals(read("OCC").exportToFormat("smiles"), read("CCO").exportToFormat("smiles"));
    assertEquals("c1ccccc1", read("c1ccccc1").exportToFormat("smiles"));
    assertEquals("[NH4+].[Cl-]", read("[Cl-].[NH4+]").exportToFormat("smiles"));
  }

  @Test
  public void sybylWithAtomTypes() throws IOException {
    Molecule m = read(ETHANOL);
    String text = m.exportToFormat("sybyl");
    String[] lines = text.split("\n");
    // The header holds the atom count right-aligned in four columns, then MOL, the molecule name
    // and a trailing 0.
    assertEquals("   3 MOL             ethanol           0", lines[0]);
    // C3 is code 1 and O3 code 8, as AtomTypeAssign types them
    assertEquals("   1   1   0.0000   0.0000   0.2500 C", lines[1]);
    // The first eight columns are the atom number and its type code, each right-aligned in four.
    assertEquals("   2   1", lines[2].substring(0, 8));
    assertEquals("   3   8", lines[3].substring(0, 8));
    Molecule back = read(text);
    assertEquals("ethanol", back.getProperty("name"));
    assertSameMolecule(m, back);
    // an O read before its bare C neighbour is still O3
    lines = read(molfile("methanol", 2, 1, atom(0, 0, 0, "O", 0) + atom(1.43, 0, 0, "C", 0)
      + "  1  2  1  0  0  0  0\n")).exportToFormat("sybyl").split("\n");
    assertEquals("   1   8", lines[1].substring(0, 8));
  }

  @Test
  public void cmlHoldsXyzOfEveryAtom() throws IOException {
    Molecule m = read(molfile("m", 2, 1, atom(1.1, 1.2, 1.3, "C", 0) + atom(2.1, -2.2, 2.3, "O", 0)
      + "  1  2  2  0  0  0  0\n"));
    // f selects one of two CML forms: cml:0 writes coordinates as builtin attributes, cml:1 as
    // coordinate elements.
    for (int f = 0; f < 2; f++) {
      String cml = m.exportToFormat("cml:" + f);
      for (String v : new String[] {"1.100000000", "1.200000000", "1.300000000", "2.100000000", "-2.200000000",
                                    "2.300000000"})
        assertTrue(v + " in cml:" + f, cml.indexOf(v) > 0);
      assertTrue(cml.indexOf(f == 0 ? "builtin=\"z2\"" : "<coordinate3") > 0);
    }
    // all atoms at the origin: dimension 0, written as 2D in both forms
    Molecule flat = read(molfile("water", 1, 0, atom(0, 0, 0, "O", 0)));
    String cml = flat.exportToFormat("cml:0");
    // A lone atom at the origin has dimension 0, so neither form writes a z value.
    assertTrue(cml.indexOf("builtin=\"y2\"") > 0 && cml.indexOf("builtin=\"z2\"") < 0);
    assertTrue(flat.exportToFormat("cml:1").indexOf("<coordinate2") > 0);
  }

  @Test
  public void povSphereWithElementColour() throws IOException {
    String pov = read(ETHANOL).exportToFormat("pov");
    // Splitting on the sphere keyword leaves the header plus one piece per atom, so three atoms
    // give four pieces.
    String[] spheres = pov.split("sphere \\{");
    assertEquals(4, spheres.length);
    // The first carbon keeps its coordinates, radius and grey colour; the oxygen, in the third
    // sphere, is pure red.
    assertTrue(spheres[1].startsWith(" <0.0000,0.0000,0.2500>, 0.9625, 1 pigment { rgb <0.1255,0.1255,0.1255>"));
    assertTrue(spheres[3].indexOf("rgb <1.0000,0.0000,0.0000>") > 0);
  }

  @Test
  public void xyz() throws IOException {
    assertEquals("3\nethanol\nC 0.0000 0.0000 0.2500\nC 1.5400 0.0000 0.2500\nO 2.0174 1.3481 0.2500\n",
      read(ETHANOL).exportToFormat("xyz"));
  }

  @Test
  public void fixedDecimalsCarryIntoTheUnits() throws IOException {
    // as Atcoor3d leaves them: 1 and -2 with a rounding error
    Molecule m = read("C");
    // 0.999999999999 rounded to four places is 1.0000, so the rounding must raise the units digit;
    // likewise -1.999999999999 must become -2.0000.
    m.getAtom(0).x = 1 - 1e-12;
    m.getAtom(0).y = -2 + 1e-12;
    m.setDim(3);
    // Each pair is a format and its x and y as that format lays them out: ten-column fields for
    // mol, nine for sybyl, comma-separated for pov, tab-separated with nine decimals for cml:1.
    String[][] expected = {{"mol", "    1.0000   -2.0000"}, {"sybyl", "   1.0000  -2.0000"},
      {"pov", "<1.0000,-2.0000,"}, {"cml:1", "    1.000000000\t   -2.000000000"}, {"xyz", "C 1.0000 -2.0000"}};
    for (int i = 0; i < expected.length; i++)
      assertTrue(expected[i][0], m.exportToFormat(expected[i][0]).indexOf(expected[i][1]) > 0);
  }

  @Test
  public void gzReadBackThroughGzImport() throws IOException {
    Molecule m = read(QUERY_MOL);
    String gz = m.exportToFormat("gz");
    // The gz text carries one byte per char, and ISO-8859-1 maps chars 0 to 255 to the same byte
    // values, which recovers the compressed bytes.
    MoleculeInput in = input(gz.getBytes("ISO-8859-1"));
    assertEquals("gz", in.getFormat());
    Molecule back = new Molecule();
    // The factory picks the reader from the detected gz format, and the SMARTS of atom 4 must
    // survive compression.
    assertTrue(ReaderFactory.createReader(in).readMolecule(back));
    assertSameMolecule(m, back);
    assertEquals("[C;H2]", back.getAtom(3).getSmarts(2));
  }

  @Test
  public void atcoor3dPlacesSmilesAtoms() throws IOException {
    // a chain, a ring, a branched atom, a ring with substituents on neighbouring atoms, salts
    for (String smiles : new String[] {"CCCCCC", "c1ccccc1", "CC(C)(C)C", "OC(=O)c1ccccc1N",
                                       "[Na+].[O-]C(=O)c1ccccc1", "[Na+].[Cl-]"}) {
      Molecule m = read(smiles);
      new RangeScale().setMolecule(m, false);
      assertEquals("true", m.getProperty("atoms_have_coordinates"));
      assertEquals(3, m.getDim());
      for (int i = 0; i < m.getBondCount(); i++)
        assertEquals(smiles + " bond " + i, 1, m.getBond(i).getLength(), 0.05);
      // Each pair is measured through a temporary AtomProperty that is never added to the
      // molecule, and must be at least 0.5 apart, so no two atoms overlap.
      for (int i = 0; i < m.getAtomCount(); i++)
        for (int j = 0; j < i; j++)
          assertTrue(smiles + " atoms " + i + ", " + j,
            new AtomProperty(m.getAtom(i), m.getAtom(j), 1).getLength() >= 0.5);
      // For the two all-carbon inputs, CCCCCC and CC(C)(C)C, the last atom must leave the z plane
      // by over 0.1, so their layout is not flat.
      if (smiles.startsWith("CC"))
        assertTrue(smiles + " is flat", Math.abs(m.getAtom(m.getAtomCount() - 1).z) > 0.1);
    }
  }
}
