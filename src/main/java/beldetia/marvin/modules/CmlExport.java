/*
 * Builds a CML (XML) document for one molecule and returns it as a string. process takes an
 * Object[] holding the molecule and an optional format string, then writes a header, an atom block
 * and a bond block into the inherited buffer. Atoms get ids a0, a1, … by index, and bond
 * references are built the same way so they match. formatCoordinate and writeArray append
 * fixed-width text to that same buffer, which is why process is synchronized and resets the buffer
 * on each call.
 */
package beldetia.marvin.modules;

import unnamed.AtomProperty;
import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Molecule;

public class CmlExport extends Exporter {
  public synchronized Object process(Object args) {
    Object[] args_ = (Object[]) args;
    Molecule mol = (Molecule) args_[0];
    // A fresh buffer per call; writeArray appends to this same field, so it must be set before any
    // block is written.
    buffer = new StringBuffer();

    // output format
    int layout = 0; // 0: compact arrays, positive: verbose atoms
    if (args_.length > 1) {
      String cmlFormat = (String) args_[1];
      int colon = cmlFormat.indexOf(':');
      // Only the text after the first colon is parsed. With no colon or a non-numeric suffix,
      // layout stays 0, so "cml:1" gives verbose atoms and "cml" gives compact arrays.
      if (colon >= 0) {
        String formatString = cmlFormat.substring(colon + 1);
        try {
          layout = Integer.parseInt(formatString);
        } catch (NumberFormatException nfe) {} // ignore
      }
    }

    // start
    buffer.append("<?xml version=\"1.0\"?>\n");
    buffer.append("<!DOCTYPE molecule SYSTEM \"cml.dtd\" []>\n");
    buffer.append("<molecule id=\"");
    // String.valueOf turns a missing name property into the text "null"; the value is escaped
    // because it sits inside a quoted attribute.
    buffer.append(escapeXml(String.valueOf(mol.getProperty("name"))));
    buffer.append("\">\n");

    // atom block
    int atomCnt = mol.getAtomCount();
    // Any dimension other than 3, such as 0 or 2, is written as 2D, so z is neither computed nor
    // written.
    int dims = mol.getDim() == 3 ? 3 : 2;

    String[] ids = new String[atomCnt];
    String[] elementTypes = null;
    String[][] xyz = null;
    // The compact layout needs every atom before writing, since each array holds one property
    // across all atoms.
    if (layout == 0) { // arrays are filled up now, written later
      elementTypes = new String[atomCnt];
      xyz = new String[dims][atomCnt];
    }
    for (int i = 0; i < atomCnt; i++) {
      // get atom coordinates
      Atom a = mol.getAtom(i);
      int atomicNumber = a.getAtomicNumber();
      // Ids are kept in both layouts; the bond block rebuilds the same "a"+index form from
      // getAtomIndex so the references match.
      ids[i] = new StringBuffer("a").append(i).toString();
      String symbol = Atom.getSymbol(atomicNumber);
      String x = formatCoordinate(a.x);
      String y = formatCoordinate(a.y);
      String z = dims == 3 ? formatCoordinate(a.z) : null;
      if (layout > 0) { // write atom now
        buffer.append("\t<atom id=\"");
        buffer.append(ids[i]);
        buffer.append("\">\n");
        buffer.append("\t\t<string builtin=\"elementType\">");
        buffer.append(symbol);
        buffer.append("</string>\n");
        if (dims == 3) {
          buffer.append("\t\t<coordinate3 builtin=\"xyz2\">\n\t\t");
        } else {
          buffer.append("\t\t<coordinate2 builtin=\"xy2\">\n\t\t");
        }
        buffer.append(x);
        buffer.append('\t'); buffer.append(y);
        if (dims == 3) {
          buffer.append('\t'); buffer.append(z);
          buffer.append("\n\t\t</coordinate3>\n");
        } else {
          buffer.append("\n\t\t</coordinate2>\n");
        }
        buffer.append("\t</atom>\n");
      }
      else {
        elementTypes[i] = symbol;
        xyz[0][i] = x;
        xyz[1][i] = y;
        if (dims == 3) xyz[2][i] = z;
      }
    }
    if (layout == 0) { // filled up arrays, write them now
      buffer.append("\t<atomArray>\n");
      buffer.append("\t<stringArray builtin=\"id\">");
      // Ids are padded to width 3 and written 15 per line; coordinates are already 15 wide and go
      // 4 per line.
      writeArray(ids, 3, 15);      buffer.append("\t</stringArray>\n");
      buffer.append("\t<stringArray builtin=\"elementType\">");
      writeArray(elementTypes, 3, 15); buffer.append("\t</stringArray>\n");
      for (int i = 0; i < dims; i++) {
        buffer.append("\t<floatArray builtin=\"");
        // 'x' + i gives 'x', 'y', 'z' for rows 0..2, producing builtin names x2, y2, z2.
        buffer.append((char) ('x' + i));
        buffer.append("2\">");
        writeArray(xyz[i], 15, 4); buffer.append("\t</floatArray>\n");
      }
      buffer.append("\t</atomArray>\n");
    }

    // bond block
    buffer.append("\t<bondArray>\n");
    int bondCnt = mol.getBondCount();
    int bondIdx = 0;
    int[] bondOrders = new int[bondCnt];
    String[][] refs = new String[2][bondCnt];
    // Only edges that isBond accepts are packed into the front of the arrays, with bondIdx as the
    // next free slot.
    for (int i = 0; i < mol.getEdgeCount(); i++) {
      AtomProperty b = mol.getEdge(i);
      if (mol.isBond(b)) {
        refs[0][bondIdx] = new StringBuffer("a").append(
                            mol.getAtomIndex(b.getFirstAtom())).toString();
        refs[1][bondIdx] = new StringBuffer("a").append(
                            mol.getAtomIndex(b.getSecondAtom())).toString();
        bondOrders[bondIdx] = b.getOrder();
        bondIdx++;
      }
    }
    // Row 0 holds each bond's first atom ref and row 1 its second, so column k of both rows
    // describes bond k.
    for (int i = 0; i < 2; i++) {
      buffer.append("\t<stringArray builtin=\"atomRefs\">");
       writeArray(refs[i], 4, 12); buffer.append("\t</stringArray>\n");
    }
    buffer.append("\t<stringArray builtin=\"order\">");
    writeArray(bondOrders, 1, 12); buffer.append("\t</stringArray>\n");
    buffer.append("\t</bondArray>\n");

    // finish
    buffer.append("</molecule>\n");
    return buffer.toString();
  }
  // escapes the characters that are special in XML attribute values
  private static String escapeXml(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else if (c == '"') sb.append("&quot;");
      else sb.append(c);
    }
    return sb.toString();
  }
  private static String formatCoordinate(double d) {
    double abs = Math.rint(Math.abs(d) * 1e9) / 1e9;
    // Example -1.5: abs is 1.5 and the fraction gives 500000000; prefixing nine zeros and keeping
    // the last 9 characters zero-pads short fractions, so 0.05 yields 050000000.
    String decimal = String.valueOf((int) (1000000000 * (abs - Math.floor(abs)) + 0.5));
    decimal = "000000000".concat(decimal);
    int len = decimal.length();
    // The five leading characters make the text at least 15 wide before the cut; -1.5 becomes "
    // -1.500000000" (16 chars), trimmed to its last 15.
    String s = d < 0.0 ? "    -" : "     ";
    s = s.concat(String.valueOf((int) abs).concat(".").concat(
                           decimal.substring(len - 9, len)));
    len = s.length();
    return ( s.substring(len - 15, len) ); // right justified, length 15
  }
  /**
   * Writes rows that start with a newline and two tabs, maxRefPerLine entries per row separated by
   * spaces, then one final newline. Strings are left-padded to maxRefLen and ints are written
   * unpadded. Any other type writes only the newline. Example: 20 ids at width 3, 15 per line,
   * give " a0 … a14" and then "a15 … a19".
   */
  private void writeArray(Object refs_, int maxRefLen, int maxRefPerLine) {
    String[] refs = null;
    int[] orders = null;
    int refCnt = 0;
    if (refs_ instanceof String[]) {
      refs = (String[]) refs_;
      refCnt = refs.length;
    }
    else if (refs_ instanceof int[]) {
      orders = (int[]) refs_;
      refCnt = orders.length;
    }
    for (int i = 0; i < refCnt; i++) {
      if (i % maxRefPerLine == 0) buffer.append("\n\t\t");
      else                        buffer.append(' ');
      if (refs != null) {
        String s = refs[i];
        if (s.length() < maxRefLen)
          buffer.append("          ".substring(0, maxRefLen - s.length()));
        buffer.append(s);
      }
      else if (refs_ instanceof int[]) {
        buffer.append(orders[i]);
      }
    }
    buffer.append('\n');
  }
}
