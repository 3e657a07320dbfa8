/*
 * Serialises a molecule into MDL molfile text, or into a compact csmol variant that packs eligible
 * atom and bond lines as base-64 digits. process writes the header, counts line, atom block, bond
 * block, aliases, atom lists, charges, SMARTS records and END line, in that order, into the
 * inherited buffer and returns its text. The write helpers share that buffer and the compactMode
 * flag, which process switches per atom and per bond to choose between padded decimal and base-64
 * output.
 */
package beldetia.marvin.modules;

import java.util.Date;

import unnamed.AtomProperty;
import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Vertex;
import unnamed.Point3D;
import unnamed.Molecule;

/**
* Exports an MDL molfile from the <tt>Molecule</tt> data passed.<p>
*
* The data passed should be a <tt>java.lang.Object[]</tt>. The first element
* is the <tt>Molecule</tt>, and the second element is a <tt>String</tt> specifying the output
* format: "csmol" for the compact form, anything else for a molfile.<p>
*
* The returned <tt>java.lang.String</tt> object contains the text of the molfile.<p>
*/
public class MolExport extends Exporter {

	// whether numbers are written in the compact base-64 form
	private boolean compactMode;
	private Date headerDate = new Date();
	private StringBuffer numBuffer = new StringBuffer();

	/**
	 * Digit table built below: '0'-'9' for 0-9, 'A'-'Z' for 10-35, 'a'-'z' for 36-61, then '+' for
	 * 62 and '-' for 63.
	 */
	static private char base64Digits[] = new char[64];

	static {
		for (int i = 0, ch; i < 64; i++) {
			ch = (i == 62) ? '+' :
				 (i == 63) ? '-' :
				 (i >= 36) ? 'a' + i - 36 :
							 (i >= 10) ? 'A' + i - 10 : '0' + i;
			base64Digits[i] = (char) ch;
		}
	}

	/**
	 * Synchronized because the header date, the number buffer, compactMode and the inherited
	 * buffer are shared across calls on this instance.
	 */
	public synchronized Object process(Object data) {
		Object[] array = (Object[]) data;
		Molecule m = (Molecule) array[0];
		boolean csmolMode = "csmol".equals(array[1]);
		StringBuffer buf = super.buffer;
		buf.setLength(0);

		//BEGIN HEADER
		Date d = headerDate;
		String s;
		buf.append(m.getProperty("name"));
		buf.append("\n  Marvin  ");
		d.setTime(System.currentTimeMillis());
		// Cleared so the counts line is written as padded decimals; compact output is chosen
		// later, per atom or bond.
		compactMode = false;
		s = String.valueOf(d.getMonth() + 1);
		padString(s, 2, '0');
		s = String.valueOf(d.getDate());
		padString(s, 2, '0');
		s = String.valueOf(d.getYear() % 100);
		padString(s, 2, '0');
		s = String.valueOf(d.getHours());
		padString(s, 2, '0');
		s = String.valueOf(d.getMinutes());
		padString(s, 2, '0');
		// The dimension is written as one digit, so 2 gives "2D".
		buf.append((char) ('0' + m.getDimension()));
		buf.append("D\n\n");

		//COUNTS
		int atomNumber = m.getAtomCount();
		int bondNumber = m.getEdgeCount();
		int atomListNumber = 0;
		int ptChargeNumber = 0;
		int smartsNumber = 0;
		writeInt(atomNumber, 3);
		writeInt(bondNumber, 3);
		for (int i = 0; i < atomNumber; i++) {
			Atom a = m.getAtom(i);
			// Only the low seven bits of the type are compared, here and in the atom-list block;
			// the full type later selects F or T.
			if ((a.getType() & 0x7f) == 110) atomListNumber++;
			if (a.getCharge() != 0) ptChargeNumber++;
			if (a.hasSmarts()) smartsNumber++;
		}
		int ptCharges[] = new int[ptChargeNumber];
		int smartsAtoms[] = new int[smartsNumber];

		writeInt(atomListNumber, 3);
		buf.append("  0  0  0  0  0  0  0999 V2000\n");

		//END OF THE COUNTS LINE

		int chi = 0, smartsIndex = 0;
		Point3D off = m.getOffset();
		for (int i = 0; i < atomNumber; i++) {
			Atom a = m.getAtom(i);
			int charge = a.getCharge();
			int valence = a.getIntProperty("v");
			// An atom line is compact only in csmol mode and when its "v" property is -1; every
			// other atom gets the full fixed-column line.
			compactMode = csmolMode && valence == -1;

			writeCoord(off.x + a.x);
			writeCoord(off.y + a.y);
			if (compactMode) {
				double z = off.z + a.z;
				// z is omitted when it rounds to zero at four decimals, so a compact atom line
				// holds two or three coordinates.
				if (z < -5e-5 || z > 5e-5) writeCoord(z);
				writeInt(a.getType(), 2);
				buf.append('\n');
			} else {
				writeCoord(off.z + a.z);
				buf.append(' ');

				s = a.getSymbol();
				writeStrLeft(s, 3);
				buf.append(" 0");
				// Nonzero charges map to 4 - charge, so +1 gives 3 and -1 gives 5; exact charges
				// go into the M  CHG records.
				writeInt((charge == 0) ? 0 : 4 - charge, 3);
				buf.append("  0  0  0");
				// Valence 0 is written as 15, positive values as they are, and negative values as
				// 0.
				writeInt((valence == 0) ? 15 :
						  (valence > 0) ? valence : 0, 3);
				buf.append("  0  0  0  0  0  0\n");
			}

			if (charge != 0) ptCharges[chi++] = i;
			if (a.hasSmarts()) smartsAtoms[smartsIndex++] = i;
		}

		for (int i = 0; i < m.getBondCount(); i++) {
			AtomProperty bond = m.getBond(i);
			Vertex v1 = bond.getSourceVertex();
			Vertex v2 = bond.getDestVertex();
			int i1, i2;
			// skip bonds that are not part of the graph
			if (!m.containsBond(bond)) continue;

			i1 = i2 = 0;
			// Endpoints are found by identity search over all atoms; an endpoint that is not found
			// keeps index 0, and indexes are written one-based.
			for (int atomIndex = 0; atomIndex < atomNumber; atomIndex++) {
				if (m.getAtom(atomIndex) == v1) i1 = atomIndex;
				if (m.getAtom(atomIndex) == v2) i2 = atomIndex;
			}
			// A bond line is compact only in csmol mode with topology 0, and then holds two-digit
			// atom indexes and one digit of flags.
			compactMode = csmolMode && bond.getTopology() == 0;
			int fieldWidth = compactMode ? 2 : 3;
			writeInt(i1 + 1, fieldWidth);
			writeInt(i2 + 1, fieldWidth);
			int t = bond.getOrder();
			if (compactMode) {
				writeInt((bond.getFlags() & 0x3f), 1);
				buf.append('\n');
			} else {
				buf.append("  ");
				// Order 0 is written as 8; other orders are written as their digit.
				buf.append((char) ((t == 0) ? '8' : '0' + bond.getOrder()));
				buf.append("  ");
				buf.append((char) ('0' + bond.getStereo()));
				buf.append("  0  ");
				buf.append((char) ('0' + bond.getTopology()));
				buf.append("  0\n");
			}
		}

		// End of bond block
		compactMode = false;
		int aai = -1;
		for (int lbli = 0; lbli < atomNumber; lbli++) {
			Atom a = m.getAtom(lbli);
			s = a.getAlias();
			if (s == null || s.length() == 0) continue;
			buf.append("A  ");
			writeInt(lbli + 1, 3);
			buf.append('\n');
			buf.append(s);
			buf.append('\n');
		}

		for (int alsi = 0; alsi < atomListNumber; alsi++) {
			Atom atom = null;
			// aai advances to the next atom whose masked type matches, so each pass writes one M
			// ALS line in atom order.
			do {
				atom = m.getAtom(++aai);
			} while ((atom.getType() & 0x7f) != 110);

			// Atom list
			buf.append("M  ALS ");
			writeInt(aai + 1, 3);
			int[] list = atom.getAtomList();
			int listCount = list != null ? list.length : 0;
			writeInt(listCount, 3);
			buf.append((atom.getType() == 110) ? " F " : " T ");
			for (int j = 0; j < listCount; j++) {
				String name = Atom.symbolOf(list[j]);
				padString(name, 4, ' ');
			}
			buf.append('\n');
		}


		// End of atom list block

		if (ptChargeNumber != 0) {
			int chargeWritten = 0;
			// Each charge record holds at most eight atoms, so ten charged atoms give one line of
			// eight and one line of two.
			while (chargeWritten < ptChargeNumber) {
				int chargeRecordNum = (ptChargeNumber - chargeWritten >= 8) ?
										8 : (ptChargeNumber - chargeWritten);
				if (chargeRecordNum == 0) {
					chargeRecordNum = 8;
				}
				// M CHG
				buf.append("M  CHG");
				writeInt(chargeRecordNum, 3);

				for (int j = 0; j < chargeRecordNum; j++) {
					writeInt(ptCharges[chargeWritten] + 1, 4);
					writeInt(m.getAtom(ptCharges[chargeWritten]).getCharge(), 4);
					chargeWritten++;
				}
				buf.append('\n');
			}
		}

		for (int i = 0; i < smartsNumber; i++) {
			buf.append("M  MRV SMA");
			int aindex = smartsAtoms[i];
			writeInt(aindex + 1, 4);
			buf.append(' ');
			buf.append(m.getAtom(aindex).getSmarts(2));
			buf.append('\n');
		}

		//END
		buf.append("M  END\n");

		return buf.toString();
	}

	private void padString(final String st, int count, final char ch) {
		for (count -= st.length(); count > 0; count--) {
			buffer.append(ch);
		}
		buffer.append(st);
	}

	private void padInt(int i, int count, final char ch) {
		final String s = String.valueOf(i);
		for (count -= s.length(); count > 0; count--) {
			buffer.append(ch);
		}
		buffer.append(s);
	}

	/**
	 * In compact mode this writes count base-64 digits, least significant first, so 70 with count
	 * 2 gives "61". Otherwise the decimal is right-aligned in count columns, and a longer number
	 * is not cut.
	 */
	private void writeInt(int i, int count) {
		if (compactMode) {
			final StringBuffer buf = super.buffer;
			final char[] b64 = base64Digits;
			for (int j = 0; j < count; j++) {
				buf.append(b64[i & 63]);
				i >>= 6;
			}
		} else {
			padString(String.valueOf(i), count, ' ');
		}
	}

	private void writeCoord(double x) {
		if (compactMode) {
			// Scaled to four decimals and shifted by 8388608 (2^23), so coordinates from about
			// -838.86 to +838.86 fit in 24 unsigned bits, written as four digits with the lowest
			// first.
			int n = (int) (x * 10000 + 8388608.5);
			final StringBuffer buf = super.buffer;
			final char[] b64 = base64Digits;
			buf.append(b64[n & 63]);
			buf.append(b64[n >> 6 & 63]);
			buf.append(b64[n >> 12 & 63]);
			buf.append(b64[n >> 18 & 63]);
		} else { 

			// Fixed form: rounds |x| to four decimals and right-aligns the result in 10 columns,
			// so -1.23456 gives "   -1.2346".
			double d = Math.rint(Math.abs(x) * 10000) / 10000;
			int nDec = (int) (10000 * (d - Math.floor(d)) + 0.5);
			final String s = "0000" + nDec;
			final int len = s.length();
			final StringBuffer num = numBuffer;
			num.setLength(0);
			num.append((x < 0) ? "    -" : "     ");
			num.append((int) d);
			num.append('.');
			num.append(s.substring(len - 4 , len));
			final String ns = num.toString();
			final int nslen = ns.length();
			buffer.append(ns.substring(nslen - 10, nslen));
		}
	}

	/**
	 * Left-aligns s in len columns, padding on the right; a longer string is written whole.
	 */
	private void writeStrLeft(final String s, final int len) {
		super.buffer.append(s);
		for (int i = len - s.length(); i > 0; i--) {
			buffer.append(' ');
		}
	}
}
