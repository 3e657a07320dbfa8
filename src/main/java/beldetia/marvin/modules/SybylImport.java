package beldetia.marvin.modules;

import java.io.IOException;
import java.util.StringTokenizer;

import unnamed.Atom;
import unnamed.AtomProperty;
import unnamed.LineReader;
import unnamed.Molecule;
import unnamed.Point3D;
import unnamed.Importer;

/**
 * Reads the fixed-column layout written by SybylExport.
 */
public class SybylImport
implements Importer {

  private String line;
  private int pos;
  private LineReader reader;

  /**
   * Indexed by the numeric type code on an atom line, giving the value passed to Atom.create. A 0
   * means the type text is looked up instead.
   */
  private static int[] atomTypeMap = new int[35];

  static {
    // Exactly 35 tokens fill the array, and one more would fail class initialization.
    StringTokenizer tok = new StringTokenizer("0 6 6 6 6 7 7 7 8 8 16 7 15 1 35 17 9 53 16 7 0 11 19 20 3 13 0 14 7 16 16 7 6 6 6 ");
    int i = 0;
    while (tok.hasMoreElements())
      atomTypeMap[i++] = Integer.parseInt(tok.nextToken());
  }
  
  public synchronized boolean read (Molecule mol)
    throws IOException {
    int line_no = 1;
    try {
      pos = 0;
      line = reader.readLine();
      // The name occupies columns 8..28, so shorter header lines are treated as end of input.
      if (line == null || line.length() < 28)
        return false;
      int atomCount = readField(4);
      mol.getEdges().removeAllElements();
      mol.setCenter(new Point3D(0.0,0.0,0.0));
      mol.getProperties().clear();
      mol.setProperty("name",line.substring(8,28).trim());
      mol.setDimension(2);
      boolean flat = true;
      for (int i=0; i<atomCount; i++) {
        pos = 0;
        line_no++;
        line = reader.readLine();
        if (line == null || line.length() < 36)
          throw new IOException(String.valueOf(line_no)+": atom "
            +"line too short");
        int sybylType = Integer.parseInt(line.substring(4,8).trim());
        double x = Double.valueOf(line.substring(8,17));
        double y = Double.valueOf(line.substring(17,26));
        double z = Double.valueOf(line.substring(26,35));

        // The dimension becomes 3 if any z is nonzero, 0 if every atom sits at x, y, z ≈ 0, and 2
        // otherwise. The tolerance is 0.00005.
        boolean zero2D = (x > -0.00005) && (x < 0.00005) && (y > -0.00005) && (y < 0.00005);
        if ((z < -0.00005) || (z > 0.00005)) {
          mol.setDimension(3);
          zero2D = false;
        }
        if (flat && !zero2D)
          flat = false;

        // The type text starts at column 35, where SybylExport appends the suffix.
        String sybylTypeStr = line.substring(35);
        int sybylAtom = 0;
        if ((sybylType >= 0) && (sybylType < atomTypeMap.length))
          sybylAtom = atomTypeMap[sybylType];
        if (sybylAtom == 0)
          sybylAtom = Atom.lookupType(sybylTypeStr);
        if (sybylAtom == 0)
          throw new IOException(String.valueOf(line_no)+": unknown atom type \""+sybylTypeStr+'"');
        Atom atom = Atom.create(sybylAtom,mol,i);
        atom.x = x;
        atom.y = y;
        atom.z = z;
      }
      if (flat)
        mol.setDimension(0);
      pos = 0;
      line_no++;
      line = reader.readLine();
      if (line == null || line.length() < 4)
        throw new IOException(String.valueOf(line_no)+": line too short");
      int bondCount = readField(4);
      for (int i=0; i<bondCount; i++) {
        line_no++;
        pos = 0;
        line = reader.readLine();
        if (line == null || line.length() < 25)
          throw new IOException(String.valueOf(line_no)+": bond "
            +"line too short");
        readField(4);  // serial number
        int source = readField(4) - 1;
        int target = readField(4) - 1;
        // This 13-column field spans the nine blanks and four order digits written by SybylExport.
        int order = readField(13);
        if (order == 5)
          order = 4;
        if (source < 0 || source >= atomCount
          || target < 0 || target >= atomCount
          || order < 1 || (order > 4 && order != 8)) {
          throw new IOException(String.valueOf(line_no)+": bond error");
        }
        AtomProperty bond = new AtomProperty(mol.getAtom(source),mol.getAtom(target),order);
        mol.addBond(bond);
      }
      pos = 0;
      line_no++;
      line = reader.readLine();
      if (line == null || line.length() < 4)
        throw new IOException(String.valueOf(line_no)+": line too short");
      // The last line must start with a count of 0.
      if (readField(4) != 0)
        throw new IOException(String.valueOf(line_no)+": wrong last line");
      mol.getAtomList().setSize(atomCount);
      return true;
    } catch (NumberFormatException e) {
      throw new IOException(String.valueOf(line_no)+": error in line");
    }
  }
  
  /**
   * Parses the next len columns from pos, skipping leading blanks, and advances pos past the
   * field. Returns 0 when the line ends before the field.
   */
  private int readField (int len) {
    int pos1 = pos;
    int pos2 = pos1 + len;
    if (line.length() < pos2)
      return 0;
    while (line.charAt(pos1) == ' ') {
      pos1++;
      len--;
    }
    int res = Integer.parseInt(line.substring(pos1,pos2=pos1+len));
    pos = pos2;
    return res;
  }
  
  public void setReader (LineReader reader)
    throws IOException {
    this.reader = reader;
  }

}
