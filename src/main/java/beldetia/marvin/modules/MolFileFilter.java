/*
 * Builds a Swing file-chooser filter for one molecule format string. The constructor derives the
 * accepted extensions, a display description and a default extension from the format, and accept
 * matches file names against those extensions.
 */
package beldetia.marvin.modules;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class MolFileFilter extends FileFilter {
	
	private Vector extensions;
	private String description;
	private String format;
	private String extension;
	
	public MolFileFilter(String format) {
		extensions = new Vector();
		this.format = format;
		String str = format;
		
		// Only the part before a colon names the extension; "mol:xyz" accepts ".mol" but matches
		// no known format, so the whole string becomes the description.
		int colon = format.indexOf(':');
		if (colon != -1) {
			str = format.substring(0, colon);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(".");
		sb.append(str);
		extensions.addElement(sb.toString());
		
		if (format.equals("cml")) {
			description = "CML Files";
			extension = "cml";
			
		} else if (format.equals("csmol")) {
			description = "Compressed Molfiles";
			extension = "csmol";
			
		} else if (format.equals("gz")) {
			description = "GZIPped Files";
			extension = "gz";
			
		} else if (format.equals("mol")) {
			description = "MDL Molfiles";
			extension = "mol";
			
		} else if (format.equals("pov")) {
			description = "POVRay Files";
			extension = "pov";
			
		} else if (format.equals("smiles")) {
			extensions.addElement(".smi");
			description = "SMILES Files";
			extension = "smiles";
			
		} else if (format.equals("sybyl")) {
			// Sybyl accepts ".sybyl", ".syb" and ".mol", and its default extension is "mol".
			extensions.addElement(".syb");
			extensions.addElement(".mol");
			description = "Sybyl Molfiles";
			extension = "mol";
			
		} else if (format.equals("xyz")) {
			description = "XYZ Files";
			extension = "xyz";
			
		} else {
			description = format;
			extension = format;
		}
		
		// The description gains the extension patterns, so "smiles" gives "SMILES Files (*.smiles
		// *.smi)".
		sb = new StringBuffer(description);
		sb.append(" (");
		for (int i = 0; i < extensions.size(); i++) {
			sb.append('*');
			sb.append((String) extensions.elementAt(i));
			if (i < extensions.size() - 1) {
				sb.append(' ');
			}
		}
		sb.append(')');
		description = sb.toString();
	}
	
	public boolean accept(File f) {
		if (f != null) {
			if (f.isDirectory()) {
				return true;
			}
			// The file name is lowercased before comparing, while the extensions keep the case of
			// the format string; directories pass so the chooser can still navigate.
			String fileName = f.getName().toLowerCase();
			for (int i = 0; i < extensions.size(); i++) {
				String ext = (String) extensions.elementAt(i);
				if (fileName.endsWith(ext) || ext.equals("*")) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getFormat() {
		return format;
	}
	
	public String getExtension() {
		return extension;
	}
	
}
