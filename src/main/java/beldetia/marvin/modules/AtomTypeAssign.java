/*
 * Assigns a type string to each atom of a molecule from its element, neighbour count, bond angles
 * and bond lengths; all the work happens in the constructor, and getAtomType reads the result by
 * the index used by mol.getAtom. Five passes run in order, each reading the types left by earlier
 * ones: a first guess from element, connections and terminal oxygens; retyping of one-connected
 * atoms and sometimes their partner; bond-length refinement of atoms flagged in hybridHints;
 * demotion of some C2 to C3; and final fixes for N3, C2 and Cac.
 */
package beldetia.marvin.modules;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Bond;
import unnamed.Atom;
import unnamed.Vertex;
import unnamed.Molecule;

public class AtomTypeAssign {
   /**
    * Angle limits in radians, compared against the result of bondAngle.
    */
   private static final double sp3AngleLimit = 1.9896753472735356;
   private static final double linearAngleLimit = 2.792526803190927;
   private static final double sp2AngleLimit = 2.129301687433082;
   private String[] atomTypes;
   private boolean[] polarAtoms;
   // geometry hint for two-connected atoms, refined later by bond lengths:
   // 1 = C below the sp3 angle, 2 = N below the sp3 angle,
   // 3 = C below the linear angle, 0 = none
   private int[] hybridHints;
   Molecule molecule;

   public AtomTypeAssign(Molecule mol) {
     int atomNum = mol.getAtomCount();
     atomTypes = new String[atomNum];
     molecule = mol;

     polarAtoms = new boolean[atomNum];
     hybridHints = new int[atomNum];
     for (int i = 0; i < atomNum; i++) {
       Atom a = mol.getAtom(i);
       Vector neigh = a.getEdges();
       int neighNum = neigh.size();
       int atNum = a.getAtomicNumber();
       String t;
       if (a.isPseudo())
	 t = "X";
       else {
	 t = a.getSymbol();
				// Only H, C, N, O, P and S count as polar; for any other element the first pass
				// keeps the plain symbol as the type.
				polarAtoms[i] = atNum == 1 || (atNum >= 6 && atNum <= 8)
	         || atNum == 15 || atNum == 16;
				int termOxygens = countTerminalOxygens (mol, i);
	 if (atNum == 1) {
	   t = "H";
					if (neighNum == 1) {
	     Atom other = ((Bond) (neigh.elementAt(0))).getOtherEnd(a);
	     if (other.getAtomicNumber() == 6)
	       t = "HC";
					}
	 } else if (polarAtoms[i])
	     if (neighNum == 4) {
	       switch (atNum) {
	       case  5: t = (termOxygens >= 3) ? "Bac":
								  ((termOxygens >= 1) ? "Box":"B");
		 break;
	       case  6: t = "C3"; break;
	       case  7: t = (termOxygens >= 1) ? "Nox":"N3+"; break;
	       case 15: t = (termOxygens >= 2) ? "Pac":
								  ((termOxygens == 1) ? "Pox":"P3+");
		 break;
	       case 16: t = (termOxygens >= 3) ? "Sac":
								  ((termOxygens >= 1) ? "Sox":"S");
		 break;
	       }
	     } else if (neighNum == 3) {
	       // The mean of the three pairwise angles decides: a carbon below sp3AngleLimit becomes
	       // C3, otherwise Cac with two or more terminal oxygens, else C2.
	       double angl = (bondAngle (a, 
					 (Bond) neigh.elementAt(0),
					 (Bond) neigh.elementAt(1)) +
					      bondAngle (a, 
					 (Bond) neigh.elementAt(0),
					 (Bond) neigh.elementAt(2)) +
					      bondAngle (a, 
					 (Bond)neigh.elementAt(1),
					 (Bond)neigh.elementAt(2)));
				angl /= 3;
	       int sp3 = ((angl < sp3AngleLimit) ? 1:0);
	       switch (atNum) {
	       case  5: t = (termOxygens >= 1) ? "Box":"B";
		 break;
	       case  6: t = (sp3 != 0) ? "C3":
			   ((termOxygens >= 2) ? "Cac":"C2");
		 break;
	       case  7: t = (sp3 != 0) ? "N3":
			   ((termOxygens >= 2) ? "Ntr":"Npl");
		 break;
	       case 16: t = (termOxygens >= 1) ? "Sox":"S3+";
		 break;
	       }
	     } else if (neighNum == 2) {
	       double angl = bondAngle (a, 
					      (Bond) neigh.elementAt(0),
					      (Bond) neigh.elementAt(1));
	       // At or below sp3AngleLimit counts as bent, at or below linearAngleLimit as planar,
	       // above it as linear; the hint records bent C, bent N and planar C for the third pass.
	       int sp3 = (angl <= sp3AngleLimit ? 1 : 0);
	       int linear = (angl <= linearAngleLimit ? 1 : 0);
	       switch (atNum) {
         case 7: if (sp3 != 0) {
						     t = "N3";
								 hybridHints[i] = 2;
					 } else t = (linear != 0) ? "Npl":"N1";
		 break;
         case  6: if (sp3 != 0) {
						     t = "C3";
								 hybridHints[i] = 1;
					 } else if (linear != 0) {
						     t = "C2";
								 hybridHints[i] = 3;
					 } else
	         t = "C1";
		 break;
         case  8: t = "O3"; break;
         case 16: t = "S3"; break;
	       }
	     }
       }
       atomTypes[i] = t;
     }

     for (int i = 0; i < atomNum; i++) {
       Atom a = mol.getAtom(i);
       Vector neigh = a.getEdges();
       int neighNum = neigh.size();
       int atNum = a.getAtomicNumber();
       // Only atoms with exactly one bond are retyped here; the partner's type, possibly changed
       // to C2, is written back after the switch.
       if (neighNum == 1) {
	 Bond b = (Bond) neigh.elementAt(0);
	 double bLen = b.getLength();
	 Atom other = b.getOtherEnd(a);
	 int otherAtNum = other.getAtomicNumber();
	 int otherInd = mol.indexOf(other);
	 String t = atomTypes[i];
	 String otherType = atomTypes[otherInd];

	 switch (atNum) {
	 case 6:
           if ("C".equals(t)) {
	     // A terminal carbon still holding its plain symbol becomes C1 on a C1 partner with a bond
	     // up to 1.22, C2 on carbon up to 1.41, else C3.
	     if (otherType.startsWith("C1") && bLen <= 1.22)
	       t = "C1";
	     else if (otherAtNum == 6 && bLen <= 1.41)
	       t = "C2";
	     else
	       t = "C3";
           }
	   // Any terminal carbon on nitrogen is retyped by length alone, overriding the lines above:
	   // up to 1.37 gives C2, longer gives C3.
	   if (otherAtNum == 7) {
	     if (bLen <= 1.37)
	       t = "C2";
	     else
	       t = "C3";
	   }
	   break;
	 case 7:
           if ("N".equals(t)) {
	     if (otherType.startsWith("C1") && bLen <= 1.20)
	       t = "N1";
	     else if ((otherType.startsWith("C2") || 
	                otherType.startsWith("C3")) && (bLen > 1.38) ||
		       otherType.startsWith("N3") && (bLen > 1.43) ||
		       otherType.startsWith("Npl") && (bLen > 1.41))
	       t = "N3";
	     else
	       t = "Npl";
           }
	   break;
	 case 8:
           if ("O".equals(t)) {
	     // Oxygen on Cac, Pac, Sac or Ntr becomes O-, on Nox, Pox or Sox O2; a C–O bond up to 1.3
	     // gives O2 and forces the carbon to C2 with its hint cleared, so the third pass keeps it.
	     if ("Cac Pac Sac Ntr ".indexOf(otherType.concat(" ")) != -1)
	       t = "O-";
	     else if ("Nox Pox Sox ".indexOf(otherType.concat(" ")) != -1)
	       t = "O2";
	     else if (otherAtNum == 6 && bLen <= 1.3) {
	       t = "O2";
	       otherType = "C2";
	       hybridHints[otherInd] = 0;
	     }
	     else if ("As".equals(otherType) && bLen <= 1.685)
	       t = "O2";
	     else
	       t = "O3";
           }
	   break;
	 case 16:
           if ("S".equals(t)) {
	       // Sulfur follows the oxygen pattern with longer limits: on phosphorus S2, on carbon up
	       // to 1.76 S2 with the carbon forced to C2.
	       if (otherAtNum == 15)
		 t = "S2";
	       else if (otherAtNum == 6 && bLen <= 1.76) {
		   t = "S2";
		   otherType = "C2";
	       	 hybridHints[otherInd] = 0;
		 }
	       else if ("As".equals(otherType) && bLen <= 2.11)
		 t = "S2";
	       else
		 t = "S3";
           }
	   break;
	 }
	 atomTypes[i] = t;
	 atomTypes[otherInd] = otherType;
       }
     }

     for (int i = 0; i < atomNum; i++) {
       Atom a = mol.getAtom(i);
       Vector neigh = a.getEdges();
       int neighNum = neigh.size();
       String t = atomTypes[i];
       // Hint 0, including hints cleared in the previous pass, keeps the current type.
       switch (hybridHints[i]) {
       // The second loop runs after the first, so any long bond to C, N or O turns the atom back
       // to C3 even when a short bond made it C2.
       case 1:
				 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
					 Atom other = b.getOtherEnd(a);
					 int otherAtNum = other.getAtomicNumber();
					 double bLen = b.getLength();
	   if ((bLen <= 1.42 && otherAtNum == 6) ||
	       (bLen <= 1.41 && otherAtNum == 7))
	     t = "C2";
         }
				 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
					 Atom other = b.getOtherEnd(a);
					 int otherAtNum = other.getAtomicNumber();
					 double bLen = b.getLength();
					 if ((bLen > 1.53 && otherAtNum == 6) ||
					     (bLen > 1.46 && otherAtNum == 7) ||
					     (bLen > 1.44 && otherAtNum == 8))
	     t = "C3";
         }
	 break;
       // Becomes Npl when any bond to C is up to 1.38 or to N up to 1.32; otherwise it stays N3.
       case 2:
				 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
					 Atom other = b.getOtherEnd(a);
					 int otherAtNum = other.getAtomicNumber();
					 double bLen = b.getLength();
					 if ((bLen <= 1.38 && otherAtNum == 6) ||
					     (bLen <= 1.32 && otherAtNum == 7))
	     t = "Npl";
         }
	 break;
       case 3:
	 // found stops the C3 check from running once a short bond has set C2, unlike case 1.
	 boolean found = false;
	 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
	   Atom other = b.getOtherEnd(a);
	   int otherAtNum = other.getAtomicNumber();
	   double bLen = b.getLength();
	   if ((bLen <= 1.42 && otherAtNum == 6) || (bLen <= 1.41 && otherAtNum == 7)) {
	     t = "C2";
	     found = true;
	   }
         }
	 if (!found)
	   for (int j = 0; j < neighNum; j++) {
             Bond b = (Bond) neigh.elementAt(j);
	     Atom other = b.getOtherEnd(a);
	     int otherAtNum = other.getAtomicNumber();
	     double bLen = b.getLength();
	     if ((bLen > 1.53 && otherAtNum == 6) || (bLen > 1.46 && otherAtNum == 7) ||
	         (bLen > 1.44 && otherAtNum == 8) ||
		 (bLen > 1.45 && otherAtNum == 6 && !found)) {
	       t = "C3";
	       found = true;
	     }
           }
	 break;
       }
       atomTypes[i] = t;
     }
     for (int i = 0; i < atomNum; i++) {
       // A C2 atom becomes C3 when every neighbour's type is found in one of the two lists; one
       // neighbour of another type keeps it C2, and an atom without neighbours also becomes C3.
       if ("C2".equals(atomTypes[i])) {
	 boolean onlyAromatic = false;
	 Atom a = mol.getAtom(i);
	 Vector neigh = a.getEdges();
         int neighNum = neigh.size();
	 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
	   Atom other = b.getOtherEnd(a);
	   int otherInd = mol.indexOf(other);
	   String otherType = atomTypes[otherInd];
	   if ("C3 DC HC N3 N3+ O3".indexOf(otherType) != -1 ||
	       "Pac Sac Sox C1 S3 Cac".indexOf(otherType) != -1);
	   else
	     onlyAromatic = true;
         }
	 if (!onlyAromatic)
	   atomTypes[i] = "C3";
       }
     }
     for (int i = 0; i < atomNum; i++) {
       boolean noDouble = true;
       Atom a = mol.getAtom(i);
       Vector neigh = a.getEdges();
       int neighNum = neigh.size();
       String t = atomTypes[i];
       // A two-connected N3 becomes Npl as soon as a neighbour is Car, C2, Sox, Sac, Pac or So2;
       // otherwise it becomes N3+ only when every neighbour is C3 or hydrogen.
       if ("N3".equals(t)) {
	 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
	   Atom other = b.getOtherEnd(a);
	   int otherAtNum = other.getAtomicNumber();
	   int otherInd = mol.indexOf(other);
	   String otherType = atomTypes[otherInd];
           if (neighNum == 2 && 
							 ("Car C2 Sox Sac Pac So2 ".indexOf(otherType.concat(" ")) != -1)) {
	     noDouble = false;
	     t = "Npl";
	     break;
	   }
	   else if (!"C3".equals(otherType) && otherAtNum != 1)
	     noDouble = false;
	 }
         if (noDouble)
	   t = "N3+";
       } else if ("C2".equals(t)) {
	 int doubleBonds = 0;
	 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
	   Atom other = b.getOtherEnd(a);
	   int otherInd = mol.indexOf(other);
	   String otherType = atomTypes[otherInd];
	   if ("Npl N2 Ng+ ".indexOf(otherType.concat(" ")) != -1)
	     doubleBonds++;
         }
	 // Three neighbours typed Npl, N2 or Ng+ make the carbon C+ and every neighbour Ng+; these
	 // writes go straight into atomTypes, so atoms visited later in this pass see them.
	 if (doubleBonds == 3) {
	   t = "C+";
	   for (int j = 0; j < neighNum; j++) {
             Bond b = (Bond) neigh.elementAt(j);
	     Atom other = b.getOtherEnd(a);
	     int otherInd = mol.indexOf(other);
	     atomTypes[otherInd] = "Ng+";
           }
	 }
       } else if ("Cac".equals(t)) {
				 // Each neighbour whose type starts with O and that has a single heavy neighbour
				 // becomes O-.
				 for (int j = 0; j < neighNum; j++) {
           Bond b = (Bond) neigh.elementAt(j);
					 Atom other = b.getOtherEnd(a);
					 int otherInd = mol.indexOf(other);
					 if (atomTypes[otherInd].startsWith("O") &&
					     countHeavyNeighbours(other) == 1)
	     atomTypes[otherInd] = "O-";
         }
       }
       atomTypes[i] = t;
     }
   }
	
   private int countHeavyNeighbours(Atom a) {
     int neighNum = 0;
     for (Enumeration e = a.getEdges().elements();
				e.hasMoreElements();)
       if (((Bond)e.nextElement()).getOtherEnd(a).getAtomicNumber() > 1)
	 neighNum++;
     return neighNum;
   }

   /**
    * Counts neighbours of atom ind that are oxygens with exactly one heavy neighbour; hydrogens on
    * those oxygens are not counted by countHeavyNeighbours.
    */
   private int countTerminalOxygens (Molecule mol, int ind) {
     Vertex vert = mol.getAtom(ind);
     Vector neigh = vert.getEdges();
     int result = 0;

     for (int j = 0; j < neigh.size(); j++) {
       Atom a = ((Bond)(neigh.elementAt(j))).getOtherEnd(vert);
       if (a.getAtomicNumber() == 8 && countHeavyNeighbours(a) == 1)
	 result++;
     }
     return result;
   }

   public String getAtomType(int ind) {
       return atomTypes[ind];
   }
   /**
    * Returns the angle at a in radians from the dot product divided by both bond lengths; a length
    * product below 0.5e-7 or a cosine at or below -0.99995 gives pi instead of calling acos.
    */
   private double bondAngle(Atom a,
			    Bond b1, 
			    Bond b2) {
     double res = 0;
     double bl = b1.getLength()*b2.getLength();
     if (bl<0.5e-7)
       res = Math.PI;
     else {
       Atom a1 = b1.getOtherEnd(a); 
       Atom a2 = b2.getOtherEnd(a); 
       bl = ((a1.x-a.x)*(a2.x-a.x)+(a1.y-a.y)*(a2.y-a.y)+(a1.z-a.z)*(a2.z-a.z))/bl;
       if (bl>-0.99995)
	 res = Math.acos(bl);
       else
	 res = Math.PI;
     }
     return res;
   }

}
