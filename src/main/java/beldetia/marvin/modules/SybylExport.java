package beldetia.marvin.modules;

import java.util.Hashtable;
import java.util.StringTokenizer;

import unnamed.Atom;
import unnamed.AtomProperty;
import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.Point3D;
import unnamed.Vertex;

/**
 * Writes fixed-column text: a header line, one line per atom, a bond count line, one line per real
 * bond, and a "0 MOL" terminator.
 */
public class SybylExport
extends Exporter {

  public SybylExport () {
  }
  
  
  /**
   * Maps type names from AtomTypeAssign to numeric codes. Names not listed are written as 0.
   */
  private static Hashtable typeTable = new Hashtable();

  static {
    // Whitespace-separated name/code pairs, where every name must be followed by an integer. A
    // repeated name keeps its last code.
    StringTokenizer tok = new StringTokenizer(
          " X 26"
        + " Mn 26"
        + " Fe 26"
        + " Li 26"
        + " Du 26"
        + " C3 1"
        + " C2 2"
        + " C1 4"
        + " Cac 2"
        + " Cbl 2"
        + " C- 1"
        + " N3+ 31"
        + " N3 5"
        + " N2 19"
        + " Npl 19"
        + " Naz 6"
        + " N1 7"
        + " Nox 6"
        + " Ntr 6"
        + " Ng+ 31"
        + " O3 8"
        + " Oes 8"
        + " O2 9"
        + " O- 9"
        + " S3 10"
        + " S 10"
        + " S3+ 10"
        + " S2 18"
        + " Sac 29"
        + " So2 30"
        + " Sox 30"
        + " Bac 26"
        + " Box 26"
        + " B 26"
        + " P3 12"
        + " Pac 12"
        + " Pox 12"
        + " P3+ 12"
        + " P 12"
        + " HC 13"
        + " H- 13"
        + " H 13"
        + " DC 13"
        + " D 13"
        + " F 16"
        + " Cl 15"
        + " Br 14"
        + " I 17"
        + " Ge 26"
        + " Sn 26"
        + " Pb 26"
        + " Se 26"
        + " Te 26"
        + " O 8"
        + " Lp 20"
        + " C. 2"
        + " NC 6"
        + " N2+ 6"
        + " Z0 26"
        + " HO 13"
        + " H+ 13"
        + " HN 13"
        + " Cx 1"
        + " W 26"
        + " Car 3"
        + " Nar 11"
        + " Nam 28"
        + " Na 21"
        + " K 22"
        + " Ca 23"
        + " Al 25"
        + " Si 27"
        + " OCO2 32"
        + " C+ 33"
        + " Pd 26"
        + " Pt 26"
        + " Ni 26"
        + " Cu 26"
        + " N4 31"
        + " C 1"
        + " V 0"
        + " Zn 0"
        + " Cany 33"
        + " Nany 33"
        + " Oany 33"
        + " Sany 33"
        + " Rar 33"
        + " R 33"
        + " Nr 33"
        + " Oco2 9"
        + " So 30");
    while (tok.hasMoreTokens()) {
      String key = tok.nextToken();
      Integer value = Integer.valueOf(tok.nextToken());
      typeTable.put(key,value);
    }
  }

  
  public synchronized Object process (Object object) {
    // The argument is an array whose first element is the molecule.
    Molecule mol = (Molecule)((Object[])object)[0];
    StringBuffer buf = output = new StringBuffer();
    AtomTypeAssign ata = new AtomTypeAssign(mol);
    int atomCount = mol.getAtomCount();
    writeInt(atomCount,4);
    buf.append(" MOL");
    writeField(mol.getProperty("name"),20);
    writeField("0",12);
    buf.append("\n");
    Point3D center = mol.getCenter();
    for (int i=0; i<atomCount; i++) {
      Atom atom = mol.getAtom(i);
      writeInt(i+1,4);
      Integer sybylTypeI = (Integer)typeTable.get(ata.getAtomType(i));
      int sybylType = 0;
      if (sybylTypeI != null)
        sybylType = sybylTypeI.intValue();
      writeInt(sybylType,4);
      // Coordinates are written as center plus atom offset.
      writeCoord(center.x + atom.x);
      writeCoord(center.y + atom.y);
      writeCoord(center.z + atom.z);
      String suffix = atom.getSybylSuffix();
      buf.append(suffix);
      buf.append("\n");
    }
    // Counts only real bonds, matching the lines written below. Serial numbers follow i over all
    // bonds, so skipped bonds leave gaps.
    writeInt(mol.getRealBondCount(),4);
    buf.append(" MOL\n");
    for (int i=0; i<mol.getBondCount(); i++) {
      AtomProperty bond = mol.getBond(i);
      Vertex v1 = bond.getSource();
      Vertex v2 = bond.getTarget();
      if (mol.isRealBond(bond)) {
        int a1 = 0, a2 = 0;
        for (int j=0; j<atomCount; j++) {
          if (mol.getAtom(j) == v1)
            a1 = j;
          if (mol.getAtom(j) == v2)
            a2 = j;
        }
        writeInt(i+1,4);
        writeInt(a1+1,4);
        writeInt(a2+1,4);
        buf.append("         ");
        int order = bond.getOrder();
        // Order 4 is written as 5, and SybylImport maps 5 back to 4.
        if (order == 4)
          order = 5;
        writeInt(order,4);
        buf.append("\n");
      }
    }
    buf.append("   0 MOL\n");
    return buf.toString();
  }
  
  
  /**
   * Right-justifies in lng columns. A longer field is not cut and shifts the later columns.
   */
  private void writeField (String field, int lng) {
    writeRepeat(lng-field.length(),' ');
    output.append(field);
  }
  
  private void writeInt (int i, int lng) {
    writeField(String.valueOf(i),lng);
  }
  
  /**
   * Writes nine characters with four rounded decimals, keeping only the last nine. For example,
   * -1.23456 becomes "    -1.2346" and then "  -1.2346".
   */
  private void writeCoord (double d) {
    double absolute = Math.rint(Math.abs(d) * 10000) / 10000;
    String digits = "0000" + String.valueOf((int)(
      10000.0*(absolute-Math.floor(absolute)) + 0.5
    ));
    int l = digits.length();
    digits = (d < 0 ? "    -" : "     ")
      + String.valueOf((int)absolute) + '.' + digits.substring(l-4,l);
    l = digits.length();
    output.append(digits.substring(l-9,l));
  }
  
  private void writeRepeat (int count, char c) {
    for (int i=count-1; i>=0; --i)
      output.append(c);
  }

}
