package beldetia.marvin.modules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import unnamed.Exporter;
import unnamed.Molecule;

/**
 * Writes the molfile of a molecule gzipped. The bytes are returned as a String of one char per
 * byte (ISO-8859-1), which GzImport reads back.
 */
public class GzExport extends Exporter {

	/**
	 * Takes an Object array with the Molecule first.
	 */
	public synchronized Object process(Object o) {
		Molecule mol = (Molecule) ((Object[]) o)[0];
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bytes);
			gz.write(mol.exportToFormat("mol").getBytes("ISO-8859-1"));
			gz.close();
			return bytes.toString("ISO-8859-1");
		} catch (IOException e) {
			// A ByteArrayOutputStream never fails; the charset is always present.
			throw new RuntimeException(e.toString());
		}
	}
}
