/*
 * Holds a molecule as two live vectors, one of atoms and one of bonds, together with string
 * properties, a dimension and a placement given by center, offset and scale. Many methods are
 * aliases that return the same fields, so a change made through one name is seen through all the
 * others. A bond added with addBond is also recorded in the edge vectors of both its atoms. A
 * molecule with exactly one atom and no bonds is treated as an atom query, and one with exactly
 * one bond as a bond query. Export picks a module by the format name and hands this molecule to
 * it.
 */
package unnamed;

import java.util.Properties;
import java.util.Vector;

/**
 * A molecule: one atom vector, one bond vector, string properties and placement.
 */
public class Molecule implements ExtendedMolecule {
  private Vector atoms = new Vector();
  private Vector bonds = new Vector();
  private Properties properties = new Properties();
  private int dimension;
  private Point3D center = new Point3D();
  private Point3D offset = new Point3D();
  private double scale = 1;

  public Molecule() {
    // Sets the name to an empty string, so reading "name" gives an empty string rather than null
    // until it is set.
    properties.put("name", "");
  }

  /**
   * A one-atom (query) molecule; it takes the dimension of parent when one is given.
   */
  public Molecule(Molecule parent, Atom atom) {
    // Calls this() first so the one-atom molecule also gets the name property; with a null parent
    // the dimension stays 0.
    this();
    if (parent != null)
      dimension = parent.dimension;
    atoms.addElement(atom);
  }

  public Atom getAtom(int i) {
    return (Atom) atoms.elementAt(i);
  }

  public int getAtomCount() {
    return atoms.size();
  }

  /**
   * Returns the field itself rather than a copy, so a caller that adds to it or clears it changes
   * this molecule.
   */
  public Vector getAtomList() {
    return atoms;
  }

  public Vector getAtomVector() {
    return atoms;
  }

  public int indexOf(Vertex v) {
    return atoms.indexOf(v);
  }

  public int getAtomIndex(Vertex v) {
    return atoms.indexOf(v);
  }

  public AtomProperty getBond(int i) {
    return (AtomProperty) bonds.elementAt(i);
  }

  public AtomProperty getEdge(int i) {
    return (AtomProperty) bonds.elementAt(i);
  }

  public int getBondCount() {
    return bonds.size();
  }

  public int getEdgeCount() {
    return bonds.size();
  }

  public int getRealBondCount() {
    return bonds.size();
  }

  public Vector getEdges() {
    return bonds;
  }

  public Vector getBondVector() {
    return bonds;
  }

  /**
   * Adds b to this molecule and to the edge vectors of both its atoms.
   */
  public void addBond(AtomProperty b) {
    // Only this path keeps the atoms' edge vectors in step with the bond vector. Adding the same b
    // twice puts it twice in all three vectors.
    bonds.addElement(b);
    b.getAtom1().getEdges().addElement(b);
    b.getAtom2().getEdges().addElement(b);
  }

  public boolean isBond(AtomProperty b) {
    return bonds.contains(b);
  }

  public boolean isRealBond(AtomProperty b) {
    return bonds.contains(b);
  }

  public boolean containsBond(AtomProperty b) {
    return bonds.contains(b);
  }

  public boolean isAtomQuery() {
    // For example, one atom with no bonds is an atom query. Two atoms joined by one bond is not an
    // atom query, but isBondQuery is true because it counts only bonds.
    return atoms.size() == 1 && bonds.isEmpty();
  }

  public boolean hasAtom() {
    return isAtomQuery();
  }

  public boolean isBondQuery() {
    return bonds.size() == 1;
  }

  public boolean hasBond() {
    return isBondQuery();
  }

  public int getDimension() {
    return dimension;
  }

  public int getDim() {
    return dimension;
  }

  public void setDimension(int d) {
    dimension = d;
  }

  public void setDim(int d) {
    dimension = d;
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  public Properties getProperties() {
    return properties;
  }

  public Point3D getCenter() {
    return center;
  }

  public void setCenter(Point3D p) {
    center = p;
  }

  public Point3D getOffset() {
    return offset;
  }

  public double getScale() {
    return scale;
  }

  /**
   * The text of this molecule in a format: mol, csmol, smiles, sybyl, cml, cml:0, cml:1, pov,
   * xyz or gz.
   */
  public String exportToFormat(String format) {
    // "cml", "cml:0" and "cml:1" all reach CmlExport through the prefix test. The format is still
    // passed to the module, so it can tell mol from csmol. A null format throws on the first
    // equals call.
    String module = format.equals("mol") || format.equals("csmol") ? "MolExport"
      : format.equals("smiles") ? "SmilesExport"
      : format.equals("sybyl") ? "SybylExport"
      : format.startsWith("cml") ? "CmlExport"
      : format.equals("pov") ? "PovExport"
      : format.equals("xyz") ? "XyzExport"
      : format.equals("gz") ? "GzExport" : null;
    if (module == null)
      throw new IllegalArgumentException("Unknown format " + format);
    return (String) ((Exporter) Exporter.createModule(module)).process(new Object[] {this, format});
  }

  public String toFormat(String format) {
    return exportToFormat(format);
  }

  public String exportAs(String format) {
    return exportToFormat(format);
  }
}
