/*
 * Maps an atom to a colour for 3D drawing by switching on its code, with elements that share a
 * colour sharing a case and every unlisted code falling to the default.
 */
package beldetia.marvin.modules;

import java.awt.Color;

import unnamed.Atom;

/**
 * Colours of the atoms in 3D scenes: the usual CPK colours, pink for the rest.
 */
public class Threedim {

	public Color getColor(Atom atom) {
		// getAtno returns the whole code with its flag bits, so codes such as 0, 110, 112, 113 or
		// 4206 match no case and come out pink.
		switch (atom.getAtno()) {
			case 1: return Color.white;
			case 6: return new Color(32, 32, 32);
			case 7: return new Color(48, 80, 248);
			case 8: return Color.red;
			case 9: case 17: return Color.green;
			case 35: return new Color(166, 41, 41);
			case 53: return new Color(148, 0, 148);
			case 2: case 10: case 18: case 36: case 54: case 86: return Color.cyan;
			case 15: return Color.orange;
			case 16: return Color.yellow;
			case 5: return new Color(255, 181, 181);
			case 3: case 11: case 19: case 37: case 55: case 87: return new Color(143, 64, 255);
			case 4: case 12: case 20: case 38: case 56: case 88: return new Color(0, 125, 0);
			case 22: return Color.gray;
			case 26: return new Color(224, 102, 51);
			default: return Color.pink;
		}
	}
}
