/*
 * Reads one molecule record per readMolecule call from a LineReader, in the fixed-column MDL
 * molfile/SDfile layout or a compact base-64 variant that is recognised by line length. Each call
 * parses three header lines, the counts line, the atom and bond blocks, and property lines up to
 * "M  END", then any "> <key>" data items up to "$$$$". setInput must run first, because it
 * creates pendingLines, which hold a line read past the end of one record so the next call can use
 * it as a header line. readField and readCoordinate share the line, position and compactFormat
 * cursor that readMolecule sets before each step.
 */
package beldetia.marvin.modules;

import java.io.IOException;
import java.util.Vector;

import unnamed.AtomProperty;
import unnamed.Atom;
import unnamed.LineReader;
import unnamed.Point3D;
import unnamed.Molecule;
import unnamed.MoleculeImporter;

public class MolImport implements MoleculeImporter {
    /**
     * Cursor shared by readField and readCoordinate; every parsing step resets position or sets it
     * to an absolute column before reading.
     */
    private String line;
    private int position;
    private boolean compactFormat;
    private LineReader reader;
    /**
     * Holds a line that was read after one record ended, so the next readMolecule call takes it as
     * a header line instead of reading a new one.
     */
    private Vector pendingLines;


	public void setInput(LineReader lReader) throws IOException {
		reader = lReader;
        // Replacing the reader also drops any leftover pending line from the previous input.
        pendingLines = new Vector(1);
	}

	/**
	 * Returns false when the input ends before the header or counts line is complete, and throws
	 * IOException for a malformed record.
	 */
	public boolean readMolecule(Molecule m) throws IOException {
        LineReader r = reader;
        String name = null;
        int nextReadIndex = pendingLines.size();
        // The three header lines are taken from pendingLines first and then from the reader; only
        // the first one, the name, is kept.
        for (int i = 0; i < 3; i++) {
            String s;
            if (i < nextReadIndex) {
                s = (String)pendingLines.elementAt(0);
                pendingLines.removeElementAt(0);
            } else if ((s = r.readLine()) == null) return false;
            if (i == 0) name = s;
        }

        try {
            // Counts line: number of atoms, bonds and atom lists.
            Atom a;
            position = 0;
            if ((line = r.readLine()) == null) return false;
            int natoms = readField(3);
            int nbonds = readField(3);
            int lists = readField(3);
            if (natoms < 0 || nbonds < 0) throw new IOException("Bad counts line.");

			// Bonds and properties are cleared here, and each successful return cuts the atom
			// vector to natoms.
			m.getBondVector().removeAllElements();
            m.setCenter(new Point3D(0.0, 0.0, 0.0));

            m.getProperties().clear();
            m.setProperty("name", name);
            m.setDimension(2);

            // is2D stays true only while every atom has x, y and z within 0.00005 of zero, and in
            // that case the dimension becomes 0; any z outside that band sets dimension 3.
            boolean is2D = true;
            for (int i = 0; i < natoms; i++) {
                position = 0;
                if ((line = r.readLine()) == null) throw new IOException("Unexpected end of file.");
                int linelen = line.length();
                // A compact atom line has 10 characters (x, y, element) or 14 (x, y, z, element),
                // with four base-64 digits per coordinate.
                compactFormat = (linelen == 10 || linelen == 14);
                double x = readCoordinate();
                double y = readCoordinate();
                double z = (linelen == 14 || !compactFormat) ? readCoordinate() : 0;
                boolean zero2D = (x > -0.00005 && x < 0.00005 && y > -0.00005 && y < 0.00005);
                if (z < -0.00005 || z > 0.00005) {
                    m.setDimension(3);
                    zero2D = false;
                }
                if (is2D && !zero2D) is2D = false;

                int charge = 0;
                if (compactFormat) {
                    // Two base-64 digits are masked to 7 bits to give the element code.
                    a = Atom.create(readField(2) & 127, m, i);
                    a.x=x;
                    a.y=y;
                    a.z=z;
                } else {
                    // Fixed layout: the element symbol is in columns 31-33, the charge code starts
                    // at column 36 and the valence field at column 48.
                    a = Atom.create(Atom.parseCode(line.substring(31, 34)), m, i);
                    a.x=x;
                    a.y=y;
                    a.z=z;
                    position = 36;
                    int chargeCode = readField(3);
                    position = 48;
                    int valence = readField(3);

                    // Valence 0 is stored as -1 and 15 as 0; other values are kept unchanged.
                    switch (valence) {
                    case 0:
                        valence = -1;
                        break;
                    case 15:
                        valence = 0;
                        break;
                    }
                    a.setProperty("v", valence);  
                    // For example, code 3 gives 4-3 = +1 and code 5 gives -1, while codes 0 and 4
                    // leave the charge at 0.
                    if (chargeCode != 0 && chargeCode != 4) charge = 4 - chargeCode;
                }
                a.setCharge(charge);
			}

            if (is2D) m.setDimension(0);

			for (int i = 0; i < nbonds; i++) {
                position = 0;
                if ((line = r.readLine()) == null) throw new IOException("Unexpected end of file.");
                // A compact bond line has 5 characters: two 2-digit atom indices and a 1-digit
                // type.
                compactFormat = (line.length() == 5);

                int a1, a2;
                int fieldwidth = (compactFormat)?2:3;
                // Indices are 1-based in the file, masked to 10 bits and shifted to 0-based.
                a1 = (readField(fieldwidth) & 1023) - 1;
                a2 = (readField(fieldwidth) & 1023) - 1;
                if (a1<0 || a1 >= natoms
                 || a2<0 || a2 >= natoms) throw new IOException("Bad bonds.");

                int btype, parity;

				if (compactFormat) {
					btype = readField(1);
				} else {
					btype = readField(3);
					// Type 8 is stored as 0; any type other than 1 to 8 is rejected.
					if (btype == 8) btype = 0;
					else if (btype < 1 || btype > 7) throw new IOException("Bad bond type "+btype);
					int queryFeatures = readField(3);
					parity = 0;
					// Column 12-14 is skipped and parity is read from 15-17 only when the line is
					// long enough.
					if (line.length() >= 18) {
						position += 3;
						parity = readField(3);
					}
					// The packed type keeps the type in bits 0-2, query features from bit 3 and
					// parity from bit 6; for example, type 2 with query 1 and parity 0 gives 2|8 =
					// 10.
					btype = btype | (queryFeatures << 3) | (parity << 6);
				}
				m.addBond(new AtomProperty(m.getAtom(a1), m.getAtom(a2), btype));
			}

            compactFormat = false;
            while ((line=r.readLine()) != null) {
				// Lines too short to hold a 6-character tag are skipped.
				if (line.length() < 6) continue;
				
				String op = line.substring(0, 6);
				if (op.equals("M  END")) break;
				position = 6;
				// An alias record gives a 1-based atom index at column 3, and the next line is the
				// alias text.
				if (op.startsWith("A  ")) {
					position = 3;
					int i = checkAtomIndex(readField(3)-1, natoms);
					String alias = r.readLine();
					m.getAtom(i).setAlias(alias);
                } else if (op.equals("M  CHG")) {
					// After the count come pairs of 4-wide atom index and charge, which override
					// the charge taken from the atom block.
					int ncharges = readField(3);
					while (ncharges-- > 0) {
						int i = checkAtomIndex(readField(4)-1, natoms);
						int c = readField(4);
                        m.getAtom(i).setCharge(c);
					}
				} else if (op.equals("M  ALS")) {
                    Atom listAtom = m.getAtom(checkAtomIndex(readField(4)-1, natoms));

					int listSize = readField(3);
					// The line must reach column 16 plus four columns per list entry; for example,
					// listSize 3 needs 28 characters.
					if (listSize < 0 || line.length() < Math.max(15, 16 + (listSize << 2)))
						throw new IOException("Error at \"M  ALS\"");
					int atomList[]=new int[listSize];
					char exOrIn = line.charAt(14);
					if (exOrIn == 'T') {
						listAtom.setFlags(listAtom.getFlags() | 0x1000);
					} else if (exOrIn != 'F') throw new IOException("Error at \"M  ALS\"");

                    for (int i = 0; i < listSize; i++) {
						int at = 16+(i << 2);
						atomList[i] = Atom.parseCode(line.substring(at, at+4));
					}
                    listAtom.setAtomList(atomList);
				} else if (op.equals("M  MRV")) {
					// The atom index is in columns 10-13 and the SMARTS text runs from column 15
					// to the end of the line.
					if (line.substring(6, 10).equals(" SMA")) {
						position = 10;
						Atom smartsAtom=m.getAtom(checkAtomIndex(readField(4)-1, natoms));
						smartsAtom.setSmarts(line.substring(15));
					}
				}
            }
            
            // After "M  END", an empty line or the end of input ends the record; a line that does
            // not start with '>' is kept for the next call unless it is the "$$$$" separator.
            line = r.readLine();
            if (line == null || line.length() == 0) {
                m.getAtomVector().setSize(natoms);
                return true;
            }

            if (line.charAt(0) != '>') {
                if (!line.startsWith("$$$$"))
                    pendingLines.addElement(line);
                m.getAtomVector().setSize(natoms);
                return true;
            } 

/*
 *   Reading in nonstandard extra lines as properties.
 */
            String key = null;
            StringBuffer value = new StringBuffer();
            int nlines = 0;
            // Each "> <key>" line starts a data item whose following lines are joined with '\n'
            // under the lowercased key. A header without a "<...>" pair leaves key null, so its
            // lines are dropped, and the "$$$$" line is consumed.
            while (line != null && !line.startsWith("$$$$")) {
                if (line.length() == 0 || line.charAt(0) != '>') {
                    if (nlines > 0) value.append('\n');
                    value.append(line);
                    nlines++;
				} else {
                    if (key != null) {
                        m.setProperty(key, value.toString());
                        key = null;
                    }
                    nlines = 0;
                    value.setLength(0);
					int i = line.indexOf('<')+1;
					if (i > 0) {
	                    int k = line.indexOf('>', i);
                        if (k > i) key = line.substring(i, k).toLowerCase();
					}
				}
				line = r.readLine();
			}

            if (key != null) m.setProperty(key, value.toString());
            m.getAtomVector().setSize(natoms);
            return true;
		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
            // A malformed number or a line cut short anywhere in the record surfaces as this
            // IOException.
            throw new IOException("Neither in MDL mol nor in SDfile format.");
		}
	}

    private static int checkAtomIndex(int i, int natoms) throws IOException {
        if (i < 0 || i >= natoms) throw new IOException("Bad atom index " + (i + 1));
        return i;
    }

    /**
     * Returns 0 when the line is shorter than position+len; otherwise it leaves position just
     * after the field.
     */
    private int readField(int len
						  ) {
		int i = position;
		if (line.length() < i+len) return 0;
		if (compactFormat) {
			// compact format: base-64 digits, least significant first
			int v = 0;
			String l = line.substring(i, position=(i+len));
			for (int j = 0; j < len; j++) {
				int c = l.charAt(j);
				// Digits map '0'-'9' to 0-9, 'A'-'Z' to 10-35, 'a'-'z' to 36-61, '+' to 62 and '-'
				// to 63; for example, "1A" gives 1 + (10<<6) = 641.
				c = (c=='+')?62:(c=='-')?63:(c>='a')?(c-'a'+36):(c>='A')?(c-'A'+10):(c-'0');
				v |= c << (j*6);
			}
			return v;
		} else {
			String l = line;
			while (l.charAt(i) == ' ') {
				i++;
				len--;
			}
			return Integer.parseInt(l.substring(i, position=(i+len)));
		}
	}

    private double readCoordinate() {
		int i = position;
        if (compactFormat) {
            // Four digits give a 24-bit value, which is offset and scaled; a raw 8398608 gives
            // 0.0001*10000 = 1.0.
            return 0.0001 * (readField(4) - 8388608);
		} else {
            // fixed-width field: 4 decimals after the point, sign before the digits
            position +=10;
            double d = 0.0001*(line.charAt(i+9)-'0')
                     + 0.001*(line.charAt(i+8)-'0')
                     + 0.01 *(line.charAt(i+7)-'0')
                     + 0.1  *(line.charAt(i+6)-'0');
            double ps = 1;
            int j=4;
            char c;
            // Integer digits are read leftward from column 4 until a non-digit, and a '-' there
            // negates the value; for example, "   -1.2345" gives 0.2345, then 1.2345, then
            // -1.2345.
            while( (c=line.charAt(i+j))
                    >='0' && c<='9' ) {
                d+=(c-'0')*ps;
                ps*=10;
                if (--j<0) return d;
            }
            return (c=='-')?(-d):d;
        }
	}
}
