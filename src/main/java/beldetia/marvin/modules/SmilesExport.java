/*
 * Writes a SMILES-style line for the Molecule passed as element 0 of an Object array. It first
 * builds a bond-order matrix and neighbour lists. Each atom then gets a packed feature integer,
 * and symmetry classes are refined from these until every atom has its own class. A depth-first
 * walk in class order gives the atom order, branch and component flags, and ring-closure pairs. A
 * final pass writes symbols, ring numbers, parentheses, dots and bond characters. The result is
 * null when the walk does not reach every atom.
 */
package beldetia.marvin.modules;

import java.util.Vector;

import unnamed.AtomProperty;
import unnamed.Atom;
import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.Vertex;

public class SmilesExport extends Exporter {

	public SmilesExport () {
		buffer = new StringBuffer ();
	}

	public Object process (Object obj) {
		Molecule mol = (Molecule)((Object [])obj) [0];
		int i, j, a, b, n;
		Atom at;
		int nn = mol.getAtomCount ();
		// Holds each atom's neighbour indices; bonds is an nn * nn row-major matrix of bond type +
		// 1, where 0 means no bond.
		int [][] bondedAtoms = new int [nn][];
		int [] bonds = new int [nn * nn];

		buildAdjacency (mol, bondedAtoms, bonds);

		int atomOrder [] = new int [nn];
		int ringClosures [][] = new int [nn][];
		int ringBondSymbols [][] = new int [nn][];
		int features [] = new int [nn];

		for (i = 0; i < nn; i++) {
			at = mol.getAtom (i);
			features [i] = bondedAtoms [i].length << 18;
			for (j = 0, b = bondedAtoms [i].length - 1; b >= 0; b--) {
				n = bonds [i * nn + bondedAtoms [i][b]];
				// n becomes the bond type again; the bond sum counts 3 for type 4 and 2 * type for
				// types 1 to 3, so two single bonds and one double bond give 8.
				--n;
				if (n == 4)	// aromatic bond
					j += 3;
				else if (n >= 1 && n <= 3) // single, double or triple bond
					j += 2 * n;
			}
			features [i] = j << 15;
			// Codes 112 to 114 are merged into one class input.
			if ((a = at.getAtomNumber ()) >= 112 && a < 115) a = 112;
			features [i] |= (a & 127) << 8;
			// A negative charge is stored as 8 minus it, so -1 packs as 9 and +2 as 2.
			if ((n = at.getCharge ()) < 0) n = 8 - n;
			features [i] |= n << 4;
			if ((n = at.getQueryProperty ("H")) >= 0)
				features [i] |= n;
			else
				features [i] |= at.getImplicitHCount ();
		}
		
		if ((n = buildSpanningTree (bondedAtoms, bonds, atomOrder,
			features, ringClosures, ringBondSymbols)) != nn)
			return null;

		// The buffer is reused between calls, so it is cleared first.
		buffer.setLength (0);
		// After the tree walk, features and ringClosures are indexed by output position, not atom
		// index.
		for (i = 0; i < n; i++) {
			at = mol.getAtom (atomOrder [i]);
			boolean aromatic = ((a = at.getAtomNumber ()) >= 5 && a < 10 || a >= 15 && a < 18 ||
				a == 35 || a == 53);	// B, C, N, O, F, P, S, Cl, Br, I
			String symb = Atom.symbolOf (a);
			int ftrs = features [i];
			if ((ftrs & 1) != 0) symb = symb.toLowerCase ();
			// Plain symbols are only written for uncharged atoms from the listed set without extra
			// properties; every other atom uses toSymbolString.
			if (!aromatic || at.getCharge () != 0 || at.hasExtraProperties ())   // other element, charged or with extra properties
				buffer.append (at.toSymbolString (2));
			else
				buffer.append (symb); // print just the atom symbol
			for (j = ringClosures [i].length - 1; j >= 0; j--) {
				a = ringClosures [i][j];
				// Index is bond type + 1: type 0 gives '~', 2 gives '=', 3 gives '#', and types 1
				// and 4 give no character.
				b = " ~ =#    ".charAt (ringBondSymbols [i][j]);
				if (b != ' ')
					buffer.append ((char)b);
				if (a != -1) {
					// Ring numbers of 10 or more take a '%' prefix.
					if (a >= 10) buffer.append ('%');
					buffer.append (a);
				}
			}
			// Low feature bits: 1 lowercase symbol, 2 opens a branch, 4 closes one, 8 starts a new
			// component; bits 4 to 7 hold the bond to the next atom.
			if ((ftrs & 4) != 0) buffer.append (')');
			if ((ftrs & 8) != 0) buffer.append ('.');
			if ((ftrs & 2) != 0) buffer.append ('(');
			b = " ~ =#           ".charAt ((ftrs >> 4) & 15);
			if (b != ' ')
				buffer.append ((char)b);
		}
		return buffer.toString ();
	}

	/**
	 * Bonds whose other end is null or not in the molecule are skipped. The scratch array at is
	 * copied to an exact-length row for each atom.
	 */
	private static void buildAdjacency (Molecule mol, int [][] connections, int [] bonds) {
		int a, b, n;
		int i, j, nn = mol.getAtomCount ();
		int [] at = new int [nn];
		Vertex v1, v;
		for (i = 0; i < nn; i++) {
			v1 = mol.getAtom (i);
			Vector bb = v1.getBonds ();
			n = bb.size ();
			for (j = a = 0; a < n; a++) {
				AtomProperty ab = (AtomProperty)bb.elementAt (a);
				if ((v = ab.getAtom1 ()) == v1)
					v = ab.getAtom2 ();
				if (v != null) {
					if ((b = mol.indexOf (v)) >= 0) {
						at [j++] = b;
						int order = ab.getType () + 1;
						bonds [b * nn + i] = order;
						bonds [i * nn + b] = order;
					}
				}
			}
			System.arraycopy (at, 0, connections [i] = new int [j], 0, j);
		}
	}

	/**
	 * Ranks atoms by feature and refines the ranks until all differ, overwriting features.
	 * Neighbour classes are turned into primes, and their product splits each class. When
	 * splitting stops with ties, the first atom of the first tied class gets a lower feature and
	 * ranking starts over.
	 */
	private static void computeSymmetryClasses (int [] features, int [][] connections, int [] classes) {
		int i, j, fc, ncl, l;
		int n = classes.length;
		int [] pr = new int [n];
		// Trial division collects the first n primes; n = 4 gives 2, 3, 5, 7.
		for (i = 0, l = 2; i < n; l++) {	// the first n prime numbers
			for (j = 2; j <= l / 2; j++)
				if (l % j == 0) break;
			if (j > l / 2) pr [i++] = l;
		}
		int [] fcl = new int [n];
		while (true) {
			ncl = 0;
			while (true) {	// rank the atoms by their features
				for (i = 0, fc = -1; i < n; i++) 
					if (features [i] != -1 && (fc == -1 || features [i] < fc))
						fc = features [i];
				if (fc == -1) break;
				for (i = 0; i < n; i++) 
					if (features [i] == fc) {
						classes [i] = ncl;
						features [i] = -1;
					}
				ncl++;
			}
			while (true) {
				for (i = 0; i < n; i++) {	// product of the primes of the neighbors' classes
					int [] ca = connections [i];
					for (j = 0, l = 1; j < ca.length; j++)
						l *= pr [classes [ca [j]]];
					features [i] = l;
				}
				for (i = 0; i < n; i++) 
					fcl [i] = -1;
				int nncl = 0;
				// Within class l, members with the smallest product form a new class. Then the
				// next smallest follow, and l advances when no unassigned member is left.
				for (l = 0; l < ncl; ) {	// split each class by these products
					int min = -1;
					for (fc = 0, j = 0; j < n; j++)
						if (fcl [j] == -1 && classes [j] == l) {
							fc++;
							if (min == -1 || features [j] < min) min = features [j];
						}
					if (fc > 0) {
						for (j = 0; j < n; j++)
							if (classes [j] == l && features [j] == min)
								fcl [j] = nncl;
						nncl++;
					}
					else
						l++;
				}
				for (i = j = 0; i < n && j != -1; i++)
					if (classes [i] != fcl [i]) j = -1;
				System.arraycopy (fcl, 0, classes, 0, n);
				ncl = nncl;
				if (j == -1) continue;   // classes changed in this round
				if (ncl != n) {
					i = -1;
					do {
						i++;
						for (j = l = 0; j < n; j++)
							if (classes [j] == i) l++;
					} while (l == 1);   // look up the first class with more than one atom
					// Doubles the ranks to leave a gap: classes 0, 1, 1 become 2, 4, 4, and the
					// first 4 drops to 3, giving three distinct ranks next round.
					for (j = 0; j < n; j++)
						features [j] = classes [j] + 1 << 1;
					i = i + 1 << 1;
					for (j = 0; features [j] != i; j++);
					features [j]--;	// break the tie at its first atom
				}
				if (ncl == n) return;
				break;
			}
		}
	}

	/**
	 * Walks the graph depth-first from the lowest class, always stepping to the unvisited
	 * neighbour with the lowest class. Returns how many atoms were placed; callers need n.
	 */
	private static int buildSpanningTree (int [][] bondedAtoms, int [] bonds, int [] atomOrder,
		int [] features, int [][] ringClosures, int [][] ringBondSymbols) {
		int i, j, k, m;
		int n = bondedAtoms.length;
		int l = 0;
		int [] bondStack = new int [2 * n * (n - 1)];
		int s = 0, t = 0;
		int [] atomStack = new int [n];
		boolean [] used = new boolean [n], processed = new boolean [n];
		int [] positions = new int [n], classes = new int [n];
		int id;
		computeSymmetryClasses (features, bondedAtoms, classes);
		id = findMinUnvisited (classes, processed);
		while (l < n && id != -1) {
			atomOrder [l] = id;
			features [l] = 0;
			int [] ca = bondedAtoms [id];
			for (k = ca.length - 1; k >= 0; k--)
				if (bonds [id * n + ca [k]] == 5) {	// aromatic bond
					features [l] |= 1;
					break;
				}
			processed [id] = true;
			positions [id] = l;
			// One slot per neighbour plus one; -1 marks a free ring-closure slot.
			ringClosures [l] = new int [bondedAtoms [id].length + 1];
			for (k = ringClosures [l].length - 1; k >= 0; k--)
				ringClosures [l][k] = -1;
			ringBondSymbols [l] = new int [bondedAtoms [id].length + 1];
			if (countUnvisitedNeighbors (bondedAtoms [id], processed) == 0) { // no neighbors, backtrack
				// After a pop, the walk resumes from the stacked atom, and the bond stored at this
				// position is the bond from that atom to the next one.
				if (s > 0) {
					features [l] |= 4;	// pop
					id = atomStack [--s];
				}
				else {
					if (l != n - 1) {
						features [l] |= 8;	// new component
						id = findMinUnvisited (classes, processed);
					}
					l++;
					continue;
				}
			}
			int min = -1;
			int mval = n + 1;
			for (k = 0; k < bondedAtoms [id].length; k++)	// look for unvisited neighbor with minimum class
				if (!processed [j = bondedAtoms [id][k]] && classes [j] < mval) {
					mval = classes [j];
					min = j;
				}
			if (min == -1) continue;
			int cs = 0;
			// A second unvisited neighbour that reaches min without passing id closes a ring. A
			// double or triple ring bond is swapped into the tree, so the closure falls on the
			// other bond.
			if ((j = findRingClosurePartner (bondedAtoms, id, min, processed, used)) != -1) {
				int ringBondOrder = bonds [id * n + j] - 1;
				if (ringBondOrder == 2 || ringBondOrder == 3) { // double or triple bond
					m = min;	// swap min and j
					min = j;
					j = m;
				}
				bondStack [t++] = id;
				bondStack [t++] = j;
				cs++;
				for (k = 0; k < bondedAtoms [id].length; k++)
					if ((m = bondedAtoms [id][k]) != min && m != j && !processed [m] &&
							findRingClosurePartner (bondedAtoms, id, m, processed, used) >= 0) {
						bondStack [t++] = id;
						bondStack [t++] = m;
						cs++;
					}
			}
			// Ring closures are subtracted so that only true branches push the atom.
			if (countUnvisitedNeighbors (bondedAtoms [id], processed) - cs > 1) {
				features [l] |= 2;	// push
				atomStack [s++] = id;
			}
			features [l] |= bonds [id * n + min] << 4;
			l++;
			id = min;
		}
		if (l == n) {
			// Pairs are popped in reverse, so ring numbers run from t / 2 down to 1. Each number
			// and bond value goes into the first free slot at both ends.
			for (i = t / 2; i > 0; i--) {
				int a = bondStack [--t];
				j = bondStack [--t];
				m = bonds [a * n + j] - 1;	// bond order
				int ai = positions [a];
				int bi = positions [j];
				for (k = 0; ringClosures [ai][k] != -1; k++);
				ringClosures [ai][k] = i;
				ringBondSymbols [ai][k] = m + 1;
				for (k = 0; ringClosures [bi][k] != -1; k++);
				ringClosures [bi][k] = i;
				ringBondSymbols [bi][k] = m + 1;
			}
			return l;
		}
		return l;
	}

	/**
	 * Lowest class among unprocessed atoms, with the lowest index on ties; -1 when all atoms are
	 * processed.
	 */
	private static int findMinUnvisited (int [] classes, boolean [] processed) {
		int k;
		int id = -1;
		int mv = 0;
		for (k = 0; k < classes.length; k++) 
			if (!processed [k] && (id == -1 || classes [k] < mv)) {
				mv = classes [k];
				id = k;
			}
		return id;
	}

	private static int countUnvisitedNeighbors (int [] connectivity, boolean [] processed) {
		int k, cs = 0;
		for (k = connectivity.length - 1; k >= 0; k--) 
			if (!processed [connectivity [k]])
				cs++;
		return cs;
	}

	/**
	 * Returns the first unvisited neighbour other than target that reaches target
	 * without going back through atom, or -1. rv is a scratch copy of visited.
	 */
	private static int findRingClosurePartner (int [][] connections,
			int atom, int target, boolean [] visited, boolean [] rv) {
		int [] ca = connections [atom];
		int i, j;
		for (i = 0; i < ca.length; i++) {
			if ((j = ca [i]) != target && !visited [j]) {
				System.arraycopy (visited, 0, rv, 0, visited.length);
				// rv is refreshed from visited for each candidate, so earlier searches do not
				// block later ones.
				if (hasPathAvoiding (connections, atom, j, target, rv))
					return j;
			}
		}
		return -1;
	}

	/**
	 * Depth-first search that never steps straight back to the atom it came from. Atoms are marked
	 * in visited, so each is expanded at most once per search.
	 */
	private static boolean hasPathAvoiding (int [][] connections, int from, int atom,
			int target, boolean [] visited) {
		int j, k;
		int [] ca = connections [atom];
		for (j = 0; j < ca.length; j++)
			if (ca [j] != from && !visited [ca [j]]) {
				k = ca [j];
				visited [k] = true;
				if (k == target || hasPathAvoiding (connections, atom, k, target, visited))
					return true;
			}
		return false;
	}

	private StringBuffer buffer;
}
