/*
 * Tests each input format by building small texts in memory, checking the format MoleculeInput
 * detects and then what the reader that ReaderFactory picks puts into a Molecule. Helpers build
 * the fixed-column molfile and Sybyl-style lines, formatting numbers with Locale.ROOT so decimals
 * always use a point. The sdfile test reuses one reader and one Molecule across records, so it
 * also checks that a read drops the previous record's data fields. Error cases compare exact
 * IOException messages.
 */
package beldetia.marvin.modules;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.MoleculeInput;
import unnamed.MoleculeReader;
import unnamed.ReaderFactory;

/** Reading every format through MoleculeInput and ReaderFactory. */
public class ReadersTest {

  static MoleculeInput input(byte[] b) {
    return new MoleculeInput(new ByteArrayInputStream(b));
  }

  /**
   * ISO-8859-1 turns each character into one byte, and the reader is chosen from the format
   * detected in those bytes.
   */
  static MoleculeReader reader(String text) throws IOException {
    return ReaderFactory.createReader(input(text.getBytes("ISO-8859-1")));
  }

  /**
   * Fails the test at once when the reader finds no molecule.
   */
  static Molecule read(String text) throws IOException {
    Molecule m = new Molecule();
    assertTrue(reader(text).readMolecule(m));
    return m;
  }

  /**
   * Three coordinates in 10-column fields, the symbol left-justified in 3 columns, then the charge
   * code in its 3-column field; atom(1.5, -0.25, 0, "N", 3) reads back as N at (1.5, -0.25) with
   * charge +1.
   */
  static String atom(double x, double y, double z, String symbol, int chargeCode) {
    return String.format(Locale.ROOT, "%10.4f%10.4f%10.4f %-3s 0%3d  0  0  0  0  0  0  0  0  0  0\n",
      x, y, z, symbol, chargeCode);
  }

  /** A molfile of the given atom lines, bond lines and property lines. */
  static String molfile(String name, int atoms, int bonds, String body) {
    // The name, program and empty comment lines come first, then the counts line with atoms and
    // bonds in 3 columns each, the body, and "M  END".
    return name + "\n  test\n\n" + String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", atoms, bonds)
      + body + "M  END\n";
  }

  /**
   * Atom 2 gets charge code 3 and atom 3 is the list atom "L". Bond 1-4 has query type 6. The
   * alias block names atom 1 "Me", M CHG sets atom 1 to -1, the ALS line gives atom 3 an inclusive
   * (F) list of O then N, and the SMA line gives atom 4 a SMARTS.
   */
  static final String QUERY_MOL = molfile("query", 4, 3,
      atom(0, 0, 0, "C", 0) + atom(1.5, -0.25, 0, "N", 3) + atom(2, 1, 0, "L", 0) + atom(-1.2, 0.5, 0, "C", 0)
      + "  1  2  1  0  0  0  0\n  2  3  2  0  0  0  0\n  1  4  6  0  0  0  0\n"
      + "A    1\nMe\nM  CHG  1   1  -1\nM  ALS   3  2 F    O   N\nM  MRV SMA   4 [C;H2]\n");

  @Test
  public void molfileWithChargeAliasListAndSmarts() throws IOException {
    assertEquals("mol", input(QUERY_MOL.getBytes()).getFormat());
    Molecule m = read(QUERY_MOL);
    assertEquals("query", m.getProperty("name"));
    assertEquals(4, m.getAtomCount());
    assertEquals(3, m.getBondCount());
    assertEquals(2, m.getBond(1).getOrder());
    assertEquals(6, m.getBond(2).getOrder());           // query type: single or aromatic
    // M CHG sets atom 1, while atom 2 keeps the +1 from its atom-line code.
    assertEquals(-1, m.getAtom(0).getCharge());
    assertEquals(1, m.getAtom(1).getCharge());
    assertEquals(1.5, m.getAtom(1).x, 1e-9);
    assertEquals(-0.25, m.getAtom(1).y, 1e-9);
    assertEquals("Me", m.getAtom(0).getAlias());
    // The list atom reads with atomic number 110 and keeps the ALS order, O (8) before N (7).
    assertEquals(110, m.getAtom(2).getAtno());
    assertArrayEquals(new int[] {8, 7}, m.getAtom(2).getAtomList());
    assertEquals(2, m.getAtom(3).getQueryProperty("H"));
    assertEquals("[C;H2]", m.getAtom(3).getSmarts(2));
  }

  @Test
  public void smartsQueries() throws IOException {
    // Four "A" atoms, each given its own SMARTS, show how a query turns into a list, a negation or
    // a property.
    Molecule m = read(molfile("", 4, 0, atom(0, 0, 0, "A", 0) + atom(1, 0, 0, "A", 0) + atom(2, 0, 0, "A", 0)
      + atom(3, 0, 0, "A", 0) + "M  MRV SMA   1 [N,O]\nM  MRV SMA   2 [!C]\nM  MRV SMA   3 [C;H2]\n"
      + "M  MRV SMA   4 [C,!N]\n"));
    Atom list = m.getAtom(0), not = m.getAtom(1), ch2 = m.getAtom(2), other = m.getAtom(3);
    assertEquals(110, list.getAtno());
    assertArrayEquals(new int[] {7, 8}, list.getList());
    // A lone negation reads as atomic number 4206, with the negated element as its list.
    assertEquals(4206, not.getAtno());
    assertArrayEquals(new int[] {6}, not.getList());
    assertEquals(6, ch2.getAtno());
    assertEquals(2, ch2.getQueryProperty("H"));
    // A property the query does not set reads as -1.
    assertEquals(-1, ch2.getQueryProperty("X"));
    // a negation inside a list has no property form: the text is kept as the query string
    assertTrue((other.getQueryFlags() & 2) != 0);
    assertNull(other.getList());
    assertEquals("[C,!N]", other.getSmarts(2));
  }

  @Test
  public void sdfileRecordByRecord() throws IOException {
    // The Note field spans two lines, and its value keeps the line break between them.
    String rec1 = molfile("first", 1, 0, atom(0, 0, 0, "C", 0)) + "> <ID>\n1\n\n> <Note>\nline a\nline b\n\n$$$$\n";
    String rec2 = molfile("second", 2, 1, atom(0, 0, 0, "O", 0) + atom(1, 0, 0, "O", 0) + "  1  2  2  0  0  0  0\n")
      + "> <ID>\n2\n\n$$$$\n";
    MoleculeReader r = reader(rec1 + rec2);
    Molecule m = new Molecule();
    assertTrue(r.readMolecule(m));
    assertEquals("first", m.getProperty("name"));
    // Field names are asked for in lower case, so <ID> is the property id.
    assertEquals("1", m.getProperty("id").trim());
    assertEquals("line a\nline b", m.getProperty("note").trim());
    assertTrue(r.readMolecule(m));
    assertEquals("second", m.getProperty("name"));
    assertEquals(2, m.getAtomCount());
    assertEquals(1, m.getBondCount());
    assertEquals("2", m.getProperty("id").trim());
    // The second record has no Note, so none is left over from the first record in the same
    // Molecule.
    assertNull(m.getProperty("note"));
    // After the last record, readMolecule returns false.
    assertFalse(r.readMolecule(m));
  }

  @Test
  public void csmol() throws IOException {
    // The counts line is a molfile's, but the atom and bond lines are in the compact csmol form,
    // which is detected and decoded to O at (1.5, -0.25) with a double bond.
    String text = "cs\n  test\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n000W000W60\nOg3WyO-V80\n10202\nM  END\n";
    assertEquals("csmol", input(text.getBytes()).getFormat());
    Molecule m = read(text);
    assertEquals(8, m.getAtom(1).getAtno());
    assertEquals(1.5, m.getAtom(1).x, 1e-9);
    assertEquals(-0.25, m.getAtom(1).y, 1e-9);
    assertEquals(2, m.getBond(0).getOrder());
  }

  @Test
  public void smiles() throws IOException {
    // Ring bonds read as order 4 and the C-O bond as 1. No coordinates come from SMILES, which
    // atoms_have_coordinates "false" records.
    Molecule m = read("c1ccccc1O\n");
    assertEquals(7, m.getAtomCount());
    assertEquals(7, m.getBondCount());
    for (int i = 0; i < 6; i++)
      assertEquals(4, m.getBond(i).getOrder());
    assertEquals(1, m.getBond(6).getOrder());
    assertEquals(1, m.getAtom(6).getImplicitHCount());
    assertEquals(1, m.getAtom(1).getImplicitHCount());
    assertEquals("false", m.getProperty("atoms_have_coordinates"));
    m = read("[NH4+].[Cl-]");
    assertEquals(2, m.getAtomCount());
    assertEquals(0, m.getBondCount());
    assertEquals(7, m.getAtom(0).getAtno());
    assertEquals(1, m.getAtom(0).getCharge());
    assertEquals(4, m.getAtom(0).getImplicitHCount());
    assertEquals(17, m.getAtom(1).getAtno());
    assertEquals(-1, m.getAtom(1).getCharge());
    // a bond symbol before a ring number is the ring bond's, and one at the closure ends there
    m = read("C=1CCCCC1");
    // The chain bonds 0 to 4 stay single, and bond 5, the closure from the sixth atom back to the
    // first, takes the "=".
    assertEquals(1, m.getBond(0).getOrder());
    assertEquals(2, m.getBond(5).getOrder());
    // Bonds run 0 (C-C), 1 (C-C), 2 (closure) and 3 (the last C), so the "=" at the closure does
    // not carry on to bond 3.
    assertEquals(1, read("C1CC=1C").getBond(3).getOrder());
    // a bracket atom's hydrogen count stands, and its H leaves the atom aromatic
    m = read("c1cc[nH]c1");
    assertEquals(4, m.getBond(2).getOrder());
    assertEquals(1, m.getAtom(3).getImplicitHCount());
    // The bracket count 2 is kept, not filled up to a valence.
    assertEquals(2, read("[CH2]").getAtom(0).getImplicitHCount());
  }

  /**
   * A count-and-name line, the atom lines, a bond count line and the bond lines, ended by a zero
   * count.
   */
  static String sybyl(String atomLines, String bondLines, int atoms, int bonds) {
    return String.format("%4d MOL%20s%12s\n", atoms, "ethanol", "0") + atomLines
      + String.format("%4d MOL\n", bonds) + bondLines + "   0 MOL\n";
  }

  /**
   * Index, type number, x, then y fixed at 0 and z at 0.5, then the type text.
   */
  static String sybylAtom(int i, int type, double x, String suffix) {
    return String.format(Locale.ROOT, "%4d%4d%9.4f%9.4f%9.4f%s\n", i, type, x, 0.0, 0.5, suffix);
  }

  @Test
  public void sybyl() throws IOException {
    // Types 1, 1 and 0 with texts C, C and O, and bonds 1-2 and 2-3.
    String text = sybyl(sybylAtom(1, 1, 0, " C") + sybylAtom(2, 1, 1.54, " C") + sybylAtom(3, 0, 2.97, " O"),
      "   1   1   2            1\n   2   2   3            1\n", 3, 2);
    assertEquals("sybyl", input(text.getBytes()).getFormat());
    Molecule m = read(text);
    assertEquals("ethanol", m.getProperty("name"));
    assertEquals(6, m.getAtom(1).getAtno());
    assertEquals(8, m.getAtom(2).getAtno());            // type 0: read from the type text
    assertEquals(2.97, m.getAtom(2).x, 1e-9);
    assertEquals(0.5, m.getAtom(2).z, 1e-9);
    assertEquals(3, m.getDimension());
    // Bond 2 joins the second and third atoms, so its other end from atom index 1 is the same
    // object as atom index 2.
    assertSame(m.getAtom(2), m.getBond(1).getOtherEnd(m.getAtom(1)));
  }

  @Test
  public void gzippedMolfile() throws IOException {
    // QUERY_MOL is gzipped in memory, detected as gz, and GzImport reads the molfile inside it.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    GZIPOutputStream gz = new GZIPOutputStream(bytes);
    gz.write(QUERY_MOL.getBytes());
    gz.close();
    MoleculeInput in = input(bytes.toByteArray());
    assertEquals("gz", in.getFormat());
    MoleculeReader r = ReaderFactory.createReader(in);
    assertTrue(r instanceof GzImport);
    Molecule m = new Molecule();
    assertTrue(r.readMolecule(m));
    assertEquals("query", m.getProperty("name"));
    assertEquals(4, m.getAtomCount());
    assertEquals("Me", m.getAtom(0).getAlias());
  }

  /** The message of the IOException that reading text gives. */
  static String error(String text) {
    try {
      reader(text).readMolecule(new Molecule());
    } catch (IOException e) {
      return e.getMessage();
    }
    fail("no error for " + text);
    return null;
  }

  @Test
  public void readErrors() throws IOException {
    // An atom count of -1 in the counts line.
    assertEquals("Bad counts line.", error(molfile("", -1, 0, "")));
    // The bond names atom 2, but only one atom is counted.
    assertEquals("Bad bonds.", error(molfile("", 1, 1, atom(0, 0, 0, "C", 0) + "  1  2  1  0  0  0  0\n")));
    assertEquals("Bad bond type 9", error(molfile("", 2, 1, atom(0, 0, 0, "C", 0) + atom(1, 0, 0, "C", 0)
      + "  1  2  9  0  0  0  0\n")));
    // input that ends, or an atom line cut short, before all counted atoms and bonds are read
    String c = atom(0, 0, 0, "C", 0);
    // Two atoms are counted but only one line follows, and "M  END" is removed.
    assertEquals("Unexpected end of file.", error(molfile("", 2, 0, c).replace("M  END\n", "")));
    assertEquals("Unexpected end of file.", error(molfile("", 1, 1, c).replace("M  END\n", "")));
    // An atom line holding only two coordinates.
    assertEquals("Neither in MDL mol nor in SDfile format.", error(molfile("", 1, 0, "    0.0000    0.0000\n")));
    assertTrue(error("C1CC").startsWith("Unmatched ring closure number 1"));
    assertTrue(error("C[NH4+C").startsWith("Unmatched square bracket"));
    assertTrue(error(sybyl(sybylAtom(1, 0, 0, " Xx"), "", 1, 0)).indexOf("unknown atom type \" Xx\"") >= 0);
    // GzImport rejects text that is not gzip as soon as the stream is set, before any read.
    MoleculeReader gz = (MoleculeReader) Exporter.createModule("GzImport");
    try {
      gz.setStream(input("CCO".getBytes()));
      fail();
    } catch (IOException e) {
      // not in gzip format
    }
  }
}
