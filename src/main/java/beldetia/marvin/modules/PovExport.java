/*
 * Writes a molecule as POV-Ray scene text: a fixed camera, two white lights and one blob holding a
 * sphere per atom. Each radius comes from the radii table and each color from Threedim, and all
 * numbers are printed through appendFixed.
 */
package beldetia.marvin.modules;

import java.awt.Color;
import java.util.StringTokenizer;

import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Point3D;
import unnamed.Molecule;

/**
 * An Exporter class for Ray tracing 3D objects.
 */
public class PovExport extends Exporter {

	/**
	 * Indexed by atom number; slot 0 stays 0.0, and slots 1 to 36 are read in order from the
	 * string below.
	 */
	private static double[] radii = new double[37];
	
	static {
		StringTokenizer tk = new StringTokenizer(
			"0.03 0.1 0.152 0.112 0.088 0.077 0.070 0.066 0.064 "+ // MAX:Z=9
			"0.1 0.186 0.160 0.143 0.117 0.110 0.104 0.099 "+ // MAX:Z=17
			"0.1 0.231 0.197 0.162 0.1 0.1 0.1 0.1 " + // MAX:Z=25
			"0.1 0.1 0.1 0.128 0.133 0.122 0.122 0.121 " +  // MAX:Z=33
			"0.117 0.114 0.1 ");
		int pos = 1;
		while (tk.hasMoreTokens()) {
			String s = tk.nextToken();
			radii[pos] = Double.valueOf(s).doubleValue();
			pos++;
		}
	}
	
    /**
     *  Implements exportation for 'PovExport'.
     *
     *  @param	o an Object (array in this case)
     *  @return an Object
     */
    public synchronized Object process(Object o) {
		// os[0] must be the Molecule; no other element is read.
		Object [] os = (Object []) o;
        Molecule mol = (Molecule) os[0];
        Threedim dim = new Threedim();
        double zoom = mol.getScale();

		output = new StringBuffer();
		output.append("camera { location <0,0,10> look_at <0,0,0> angle 90 }\n");
		output.append("light_source { <500,500,2000> rgb <1,1,1> }\n");
		output.append("light_source { <-1000,-1000,0> rgb <1,1,1> }\n");
		output.append("blob {\n");
		output.append("\tthreshold 0.4\n");

		Atom act;
		int aNo = mol.getAtomCount();
		Point3D o3d = mol.getOffset();
		Point3D oc = mol.getCenter();
		for (int i = 0; i < aNo; i++) {
			act = mol.getAtom(i);
			int num = act.getAtno();
			act.getCoordinates();
			output.append("\tsphere { <");
			// Adding the offset and subtracting the center puts the molecule around the origin the
			// camera looks at.
			appendFixed(o3d.x+act.x-oc.x);
			output.append(",");
			appendFixed(o3d.y+act.y-oc.y);
			output.append(",");
			appendFixed(o3d.z+act.z-oc.z);
			output.append(">, ");
			// Atom numbers past 36 get radius 1; every radius is scaled by 12.5 times the
			// molecule's scale.
			double radius = 1;
			if ( num < radii.length )
				radius = radii[num];
			appendFixed(radius*(12.5*zoom));
			Color color = dim.getColor(act);
			output.append(", 1 pigment { rgb <");
			// Color channels 0-255 become the 0-1 range used in the rgb vector.
			appendFixed(color.getRed()/255.0);
			output.append(",");
			appendFixed(color.getGreen()/255.0);
			output.append(",");
			appendFixed(color.getBlue()/255.0);
			output.append("> } }\n");
		}
		output.append("\tfinish { phong 1 }\n");
		output.append("}\n");

        return output.toString();
    }

	// Appends d in fixed-point notation with four decimals.
    private void appendFixed(double d) {
        // Rounds to four decimals, then writes sign, integer part and zero-padded fraction:
        // -2.34567 rounds to 2.3457, giving "-2.3457"; 0.05 gives "0.0500".
        double abs = Math.rint(Math.abs(d) * 1e4) / 1e4;
        int i = (int)(1e4*(abs - Math.floor(abs)) + 0.5); // decimal precision is 4
        String s = "0000" + String.valueOf(i);
        s = s.substring(s.length()-4);
        if(d < 0) output.append("-");
        output.append((int)abs);
        output.append(".");
        output.append(s);
    }

}
