package beldetia.marvin.modules;

import java.util.Vector;

import unnamed.Atom;
import unnamed.Bond;
import unnamed.Exporter;
import unnamed.Vertex;
import unnamed.Molecule;

/**
 * Gives a molecule rough 3D coordinates. Each connected part is placed separately, starting from
 * the origin, then each later part is shifted along x to two bond lengths past the parts before it.
 */
public class Atcoor3d extends Exporter {
  /**
   * A Molecule marks itself as 3D with coordinates and is split into connected parts. A Vector is
   * one part and gets laid out. Always returns null.
   */
  public Object process(Object arg) {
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
        if (first == atomNum)
          break;
	      connectedSet = new Vector();
				mol.getAtom(first).collectConnected(connectedSet);
        for (int j = connectedSet.size()-1; j >= 0;) {
          int index = mol.indexOf((Atom) connectedSet.elementAt(j--));
					if (index >= 0)
					  done[index] = true;
				}
        queue.addElement(connectedSet);
			}
      double right = -Double.MAX_VALUE;
      for (int i = 0; i < queue.size(); i++) {
        Vector part = (Vector) queue.elementAt(i);
			  process (part);
        double left = Double.MAX_VALUE;
        for (int j = 0; j < part.size(); j++)
          left = Math.min(left, ((Atom) part.elementAt(j)).x);
        double shift = (i == 0) ? 0 : right + 2 - left;
        for (int j = 0; j < part.size(); j++) {
          Atom a = (Atom) part.elementAt(j);
          a.x += shift;
          right = Math.max(right, a.x);
        }
      }
    } else if (arg instanceof Vector) {
      Vector molAtoms = (Vector) arg;
      int atomNum = molAtoms.size();
      Atom one = null, two = null, three = null;
      double angle = 0;
      // a linear centre does not end the search for a bent one
      loop:
      for (int i = 0; i < atomNum; i++) {
        Atom at = (Atom) molAtoms.elementAt(i);
        Vector neighb = at.getEdges();
        if (neighb.size() < 2)
          continue;
        one = at;
        Bond b1 = (Bond) neighb.elementAt(0),
						 b2 = (Bond) neighb.elementAt(1);
				two = b1.getOtherEnd(at);
				three = b2.getOtherEnd(at);
				int connectNum = neighb.size() + at.getImplicitHCount();
        switch (connectNum) {
	      case 2: angle = Math.PI; continue loop;
	      case 3: angle = Math.PI*2/3; break loop;
	      default: angle = 1.9107; break loop;
        }
      }
			boolean[] done = new boolean[atomNum];
      double y = 0;
			// With no atom of two bonds, the part holds only single atoms or bonded pairs. Each
			// gets its own row, with y rising by 1.5: 0, 1.5, 3.0. A bonded partner sits at x = 1
			// and is skipped.
			if (one == null) {
	      for (int i = 0; i < atomNum; i++) {
          if (done[i])
	          continue;
	        Atom first = (Atom) molAtoms.elementAt(i);
	        first.x = 0;
	        first.y = y;
	        first.z = 0;
	        Vector neighbors = first.getEdges();
					if (neighbors.size() > 0) {
	          Atom neighbor = ((Bond) neighbors.elementAt(0)).getOtherEnd(first);
						neighbor.x = 1;
						neighbor.y = y;
		        int index = molAtoms.indexOf(neighbor);
						if (index >= 0)
	            done[index] = true;
		      }
	        y += 1.5;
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
        // Every further atom gets a pass: the first unplaced atom a with a placed neighbour p goes
        // one bond length from p, away from p's placed neighbours, at p's bond angle. Next to two
        // of them it leaves their plane when p has four connections. Next to one, q, it lies in
        // the plane of a placed neighbour r of q: on r's side when a ring runs through a and r, or
        // through q and p but neither a nor r (two substituents of a ring bond), else on the far
        // side, turned out of that plane when p has four connections. An atom that lands within
        // 0.5 of a placed one is lifted along z.
        done[molAtoms.indexOf(one)] = done[molAtoms.indexOf(two)] = true;
        done[molAtoms.indexOf(three)] = true;
        for (int i = 3; i < atomNum; i++) {
          Atom a = null, p = null, q = null, r = null;
          for (int j = 0; a == null; j++) {
            Vector bonds = ((Vertex) molAtoms.elementAt(j)).getEdges();
            for (int k = 0; !done[j] && a == null && k < bonds.size(); k++) {
              p = ((Bond) bonds.elementAt(k)).getOtherEnd((Vertex) molAtoms.elementAt(j));
              if (done[molAtoms.indexOf(p)])
                a = (Atom) molAtoms.elementAt(j);
            }
          }
          // s: the sum of the unit vectors from p to its placed neighbours; w: their normal
          double sx = 0, sy = 0, sz = 0, wx = 0, wy = 0, wz = 0, vx, vy, vz, l;
          int n = 0;
          Vector bonds = p.getEdges();
          for (int k = 0; k < bonds.size(); k++) {
            Atom o = ((Bond) bonds.elementAt(k)).getOtherEnd(p);
            if (!done[molAtoms.indexOf(o)])
              continue;
            l = ((Bond) bonds.elementAt(k)).getLength();
            vx = (o.x - p.x)/l;
            vy = (o.y - p.y)/l;
            vz = (o.z - p.z)/l;
            if (n++ == 0)
              q = o;
            else if (n == 2) {
              wx = sy*vz - sz*vy;
              wy = sz*vx - sx*vz;
              wz = sx*vy - sy*vx;
            }
            sx += vx;
            sy += vy;
            sz += vz;
          }
          int connectNum = bonds.size() + p.getImplicitHCount();
          // tangent of the angle between the new bond and -s
          double turn = (n > 2 || connectNum == 2) ? 0 : (n == 2) ? ((connectNum > 3) ? 1.63 : 0)
            : Math.tan(Math.PI - ((connectNum == 3) ? Math.PI*2/3 : 1.9107));
          if (n == 1) {
            // ring: the atoms a reaches without p and q, chain: those p reaches without q (the
            // atoms already in a vector end its search); r is best one in a ring with a, else with p
            Vector ring = new Vector(), chain = new Vector();
            ring.addElement(p);
            ring.addElement(q);
            a.collectConnected(ring);
            chain.addElement(q);
            p.collectConnected(chain);
            boolean aInRing = false, pqInRing = false;
            bonds = q.getEdges();
            for (int j = 0, best = -1; j < bonds.size(); j++) {
              Atom o = ((Bond) bonds.elementAt(j)).getOtherEnd(q);
              int score = (ring.contains(o) ? 1 : 0) + (chain.contains(o) ? 1 : 0);
              aInRing |= o != p && ring.contains(o);
              pqInRing |= o != p && chain.contains(o);
              if (o != p && done[molAtoms.indexOf(o)] && score > best) {
                r = o;
                best = score;
              }
            }
            boolean cis = ring.contains(r) || (pqInRing && !aInRing && !chain.contains(r));
            // v: the part of r - q across s, or of the z axis when r, q and p lie on one line
            vx = r.x - q.x;
            vy = r.y - q.y;
            vz = r.z - q.z;
            l = vx*sx + vy*sy + vz*sz;
            if (Math.abs(l*l - (vx*vx + vy*vy + vz*vz)) < 1e-6) {
              vx = vy = 0;
              vz = 1;
              l = sz;
            }
            vx -= l*sx;
            vy -= l*sy;
            vz -= l*sz;
            double d = (cis || connectNum < 4) ? 0 : 0.6, c = cis ? 1 : (d > 0) ? -0.8 : -1;
            wx = c*vx + d*(sy*vz - sz*vy);
            wy = c*vy + d*(sz*vx - sx*vz);
            wz = c*vz + d*(sx*vy - sy*vx);
          }
          l = Math.sqrt(wx*wx + wy*wy + wz*wz);
          vx = -sx + ((l > 0) ? turn*wx/l : 0);
          vy = -sy + ((l > 0) ? turn*wy/l : 0);
          vz = -sz + ((l > 0) ? turn*wz/l : 0);
          l = Math.sqrt(vx*vx + vy*vy + vz*vz);
          a.x = p.x + ((l > 0) ? vx/l : 0);
          a.y = p.y + ((l > 0) ? vy/l : 0);
          a.z = p.z + ((l > 0) ? vz/l : 0);
          for (int j = 0; j < atomNum; j++) {
            Atom b = (Atom) molAtoms.elementAt(j);
            if (done[j] && (a.x-b.x)*(a.x-b.x) + (a.y-b.y)*(a.y-b.y) + (a.z-b.z)*(a.z-b.z) < 0.25) {
              a.z += 1;
              j = -1;
            }
          }
          done[molAtoms.indexOf(a)] = true;
        }
			}
		}
    return null;
  }
}
