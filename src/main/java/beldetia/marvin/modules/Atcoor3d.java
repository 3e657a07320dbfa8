package beldetia.marvin.modules;

import java.util.Vector;

import unnamed.Atom;
import unnamed.Bond;
import unnamed.Exporter;
import unnamed.Vertex;
import unnamed.Molecule;

/**
 * Gives a molecule rough 3D coordinates. Each connected part is placed separately, starting from
 * the origin.
 */
public class Atcoor3d extends Exporter {
  /**
   * A Molecule marks itself as 3D with coordinates and is split into connected parts. A Vector is
   * one part and gets laid out. Always returns null.
   */
  public Object layoutAtoms3d(Object arg) {
    if (arg instanceof Molecule) {
      Molecule mol = (Molecule) arg;
      mol.setProperty("atoms_have_coordinates", "true");
      mol.setDim(3);
			int atomNum = mol.getAtomCount();
      if (atomNum == 0)
			  return null;

			boolean[] done = new boolean[atomNum];
      Vector queue = new Vector();
      Vector connectedSet;
			// Each pass starts at the first atom not yet in a part. It collects that atom's whole
			// connected set and marks those atoms done, so later passes skip them.
			for (int i = 0, first; i < atomNum; i = first + 1) {
        first = i;
        while ((first < atomNum) && done[first])
					  first++;
	      connectedSet = new Vector();
				mol.getAtom(first).collectConnected(connectedSet);
        for (int j = connectedSet.size()-1; j >= 0;) {
          int index = mol.indexOf((Atom) connectedSet.elementAt(j--));
					if (index >= 0)
					  done[index] = true;
				}
        queue.addElement(connectedSet);
			}
      for (int i = 0; i < queue.size(); i++)
			  layoutAtoms3d (queue.elementAt(i));
    } else if (arg instanceof Vector) {
      Vector molAtoms = (Vector) arg;
      int atomNum = molAtoms.size();
      Atom one = null, two = null, three = null;
      double angle = 0;
      // a linear centre does not end the search for a bent one
      loop:
      for (int i = 0; i < atomNum; i++) {
        Atom at = (Atom) molAtoms.elementAt(i);
        Vector neighb = ((Vertex) at).getEdges();
        if (neighb.size() < 2)
          continue;
        one = at;
        Bond b1 = (Bond) neighb.elementAt(0),
						 b2 = (Bond) neighb.elementAt(1);
				two = (Atom) b1.getOtherEnd(at);
				three = (Atom) b2.getOtherEnd(at);
				int connectNum = neighb.size() + at.getImplicitHCount();
        switch (connectNum) {
	      case 2: angle = Math.PI; continue loop;
	      case 3: angle = Math.PI*2/3; break loop;
	      default: angle = 1.9107; break loop;
        }
      }
			boolean[] done = new boolean[atomNum];
      double x = 0;
			// With no atom of two bonds, the part holds only single atoms or bonded pairs. Each
			// gets its own row, with y rising by 1.5: 0, 1.5, 3.0. A bonded partner sits at x = 1
			// and is skipped.
			if (one == null) {
	      for (int i = 0; i < atomNum; i++) {
          if (done[i])
	          continue;
	        Atom first = (Atom) molAtoms.elementAt(i);
	        first.x = 0;
	        first.y = x;
	        first.z = 0;
	        Vector neighbors = ((Vertex) first).getEdges();
					if (neighbors.size() > 0) {
	          Atom neighbor = (Atom) ((Bond) neighbors.elementAt(0)).getOtherEnd(first);
						neighbor.x = 1;
						neighbor.y = x;
		        int index = molAtoms.indexOf(neighbor);
						if (index >= 0)
	            done[index] = true;
		      }
	        x += 1.5;
				}
			} else {
        // Bonds of length 1 in the xy plane, with the centre at (1,0,0). For angle 2*pi/3 the
        // third atom goes to (1.5, 0.866, 0); for pi it goes to (2, 0, 0).
        two.x = 0;
			  two.y = 0;
			  two.z = 0;
			  one.x = 1;
			  one.y = 0;
			  one.z = 0;
			  three.x = 1 - Math.cos(angle);
			  three.y = Math.sin(angle);
			  three.z = 0;
				for (int i = 3; i < atomNum; i++) {
				}
			}
		}
    return null;
  }
}
