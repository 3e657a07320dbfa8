package beldetia.marvin.modules;

import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.Point3D;

/**
 * Writes the XYZ format: the atom count, the molecule name, then one "symbol x y z" line per
 * atom.
 */
public class XyzExport extends Exporter {

	/**
	 * Takes an Object array with the Molecule first and returns the text as a String.
	 */
	public synchronized Object process(Object o) {
		Molecule mol = (Molecule) ((Object[]) o)[0];
		int aNo = mol.getAtomCount();
		output = new StringBuffer();
		output.append(aNo);
		output.append("\n");
		output.append(mol.getProperty("name"));
		output.append("\n");
		// Coordinates are written as offset plus atom position, as in the molfile.
		Point3D off = mol.getOffset();
		for (int i = 0; i < aNo; i++) {
			Atom act = mol.getAtom(i);
			output.append(act.getSymbol());
			output.append(" ");
			appendFixed(off.x + act.x);
			output.append(" ");
			appendFixed(off.y + act.y);
			output.append(" ");
			appendFixed(off.z + act.z);
			output.append("\n");
		}
		return output.toString();
	}

	// Appends d with four decimals: -0.5 gives "-0.5000".
	private void appendFixed(double d) {
		long n = Math.round(Math.abs(d) * 1e4);
		String s = "0000" + (n % 10000);
		if (d < 0 && n != 0) output.append("-");
		output.append(n / 10000);
		output.append(".");
		output.append(s.substring(s.length() - 4));
	}
}
