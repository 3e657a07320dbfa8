/*
 * Turns a pattern string into query settings on an Atom. A String argument stores the pattern, and
 * a later Atom argument parses it, so the String must come first. A bracketed pattern is scanned
 * token by token: an optional separator, an optional '!', then an element, charge or query letter
 * found through lookup tables, and then an optional digit count. Each token either sets the atom
 * number, a charge or a query property. At the first token that breaks a rule, the raw pattern
 * becomes the atom's query string. Lists and negations finally become an int list on the atom.
 */
package beldetia.marvin.modules;

import java.util.Vector;

import unnamed.Atom;
import unnamed.Exporter;

public class SmartsAtomImport extends Exporter {

    /**
     * Returns the modified atom, or null for an unknown symbol or for any argument that is neither
     * a String nor an Atom; pattern must already be set when an Atom arrives.
     */
    public Object process (Object obj) {
        if (obj instanceof String)
            pattern = (String)obj;
        else if (obj instanceof Atom) {
            Atom ah = (Atom)obj;
            Vector aq = new Vector ();  // found atom qualifiers values
            String ps = pattern.trim ();
            int r, s, i, ch = 0, inList = 0, notFlag, negated = 0, nc, nn, en, key;
            int lastCode = 0;
            // Codes run up to 300, hence 301 slots; a code seen twice is rejected as a repeated
            // qualifier.
            boolean [] qf = new boolean[301];    // first occurence of atom qualifiers
            char c, sep;
            if (ps.startsWith ("[") && ps.endsWith ("]")) {
                // nn is the index of the closing ']', so the scan stays inside the brackets,
                // starting just after '['.
                nn = ps.length () - 1;
                r = 1;
                // Reset to 0 so the hydrogen check below can tell whether an element has already
                // been read.
                ah.setAtomNumber (0);
                do {
                    c = ps.charAt (r);
                    // Tokens with no explicit separator are joined as if by '&'.
                    sep = '&';
                    if (c == ',' || c == ';' || c == '&') {
                        sep = c;
                        // A separator as the last character inside the brackets ends the scan.
                        if (++r >= nn) break;
                        if (c == ',') {
                            inList = 1;
                            ah.setAtomNumber (110);
                        }
                    }
                    notFlag = 0;
                    if ((c = ps.charAt (r)) == '!') { // negation
                        negated = 1;
                        ah.setAtomNumber (4206);
                        notFlag = 1;
                        if (++r >= nn) break;
                    }
                    c = ps.charAt (r);
                    en = 0;
                    if (r + 1 < nn) {
                        // Packs two characters as first * 128 + second; "Cl" gives 67 * 128 + 108
                        // = 8684, the same index the static block uses.
                        key = (c << 7) + ps.charAt (r + 1);
                        if ((en = twoCharElements [key]) != 0) {
                            if (key == 5547)    // "++"
                                ch = 2;
                            else if (key == 5805)   // "--"
                                ch = -2;
                            r += 2;
                        }
                    }
                    if (en == 0) {
                        // Charge with an optional number: for "+3" ch becomes 1, s stops after the
                        // '3', ch becomes 3, r points at the '3', and the ++r below moves past it.
                        if (c == '+' || c == '-') {
                            en = 300;   // charge
                            ch = (c == '+' ? 1 : -1);
                            s = r + 1;
                            while (s < nn && (c = ps.charAt (s)) >= '0' && c <= '9') s++;
                            if (s > r + 1) {
                                ch *= Integer.parseInt (ps.substring (r + 1, s));
                                r = s - 1;
                            }
                        }
                        else
                            en = singleCharElements [c];
                        if (en != 0) ++r;
                    }
                    // Query letters are tried only when no element or charge matched.
                    if (en == 0 && (en = queryLetters [c]) != 0)
                        ++r;
                    // nc stays -1 when no digits follow; digits after 'H' turn it into a bonded
                    // hydrogen count.
                    nc = -1;
                    if (r < nn) {
                        c = ps.charAt (r);
                        s = r;
                        while (s < nn && (c = ps.charAt (s)) >= '0' && c <= '9') s++;
                        if (s > r) {
                            nc = Integer.parseInt (ps.substring (r, s));
                            r = s;
                            if (en == 1) en = 200;   // bonded hydrogens
                        }
                    }
                    // Codes below 110 are elements. Outside lists and negations, the first element
                    // becomes the atom number, and an 'H' after an element is read as one bonded
                    // hydrogen.
                    if (en < 110) {
                        if (inList == 0 && negated == 0) {
                            if (en == 1 && ah.getAtomNumber () > 0) { // hydrogen after an element means bonded hydrogens
                                en = 200;
                                nc = 1;
                            }
                            else {
                                ah.setAtomNumber (en);
                                aq.addElement (new Integer (en));
                            }
                        }
                        else
                            aq.addElement (new Integer (en));
                    }
                    // When any rule fails, parsing stops and the whole pattern is stored as the
                    // query string; settings already applied stay on the atom.
                    if (en == 0 || qf [en] ||   // unknown or repeated atom qualifier
                            (en == 112 && (inList != 0 || negated != 0)) ||  // any atom within a list or negation
                            (nc < 0 && (en == 201 || en == 202 || en == 204)) || // valence or connectivity without a count
                            (nc >= 0 && (en < 200 || en > 204)) ||  // count after a qualifier that takes none
                            (lastCode >= 110 && en > 0 && en < 110) || // no element can follow a non-element qualifier
                            (inList != 0 && lastCode > 0 && lastCode < 110 && sep == '&') ||// no '&' qualifier can follow an element in a list
                            (en >= 200 && (sep == ',' || notFlag != 0)) || // qualifiers following "," or negated
                            inList != 0 && negated != 0) { // or negations within lists
                        ah.setQueryString (ps);
                        return ah;
                    }
                    // Only codes 200 and above change query properties here; elements were
                    // recorded above. Bonded hydrogens default to 1 and ring membership to 256
                    // when no count is given.
                    switch (en) {
                        case 200:   // bonded hydrogens
                            ah.setQueryProperty ("H", (nc >= 0 ? nc : 1));
                            break;
                        case 201:   // valence
                            ah.setQueryProperty ("v", nc);
                            break;
                        case 202:   // connectivity
                            ah.setQueryProperty ("X", nc);
                            break;
                        case 203:   // ring membership
                            ah.setQueryProperty ("R", (nc >= 0 ? nc : 256));
                            break;
                        case 204:   // ring size
                            ah.setQueryProperty ("r", nc);
                            break;
                        case 205 :  // aliphatic ('A')
                            ah.setQueryProperty ("a", 0);
                            break;
                        case 206 :  // aromatic ('a')
                            ah.setQueryProperty ("a", 1);
                            break;
                        case 300:   // charge
                            ah.setCharge (ch);
                            break;
                    }
                    // lastCode feeds the ordering checks for the next token.
                    qf [en] = true;
                    lastCode = en;
                } while (r < nn);
            }
            else {
                // Unbracketed input is a plain symbol. One character goes through the table, so
                // aromatic lowercase forms are accepted; a code of 0 or below returns null.
                if (ps.length () == 1)
                    en = singleCharElements [ps.charAt (0)];
                else
                    en = Atom.numberOf (ps);
                if (en <= 0) return null;
                ah.setAtomNumber (en);
            }
            // A list is set for two or more elements or a negation; a single element otherwise is
            // already the atom number.
            if (aq.size () > 1 || negated != 0) {
                // Copies the collected codes in the order they were found.
                int [] qv = new int [aq.size ()];
                for (i = 0; i < aq.size (); i++)
                    qv [i] = ((Integer)aq.elementAt (i)).intValue ();
                ah.setList (qv);
            }
            return ah;
        }
        return null;
    }

    private String pattern;

    /**
     * Indexed by character code; the two-character table uses first * 128 + second, hence 128 *
     * 128 slots.
     */
    private static final int [] singleCharElements = new int [128],
        twoCharElements = new int [128 * 128],
            queryLetters = new int [128];
    static {
        int z;
        String symb;   
        // Fills both tables from the element symbols for numbers 1 to 109.
        for (z = 1; z < 110; z++) {
            symb = Atom.symbolOf (z);
            if (symb.length () == 1)
                singleCharElements [symb.charAt (0)] = z;
            else
                twoCharElements [(symb.charAt (0) << 7) + symb.charAt (1)] = z;
        }
        // Lowercase forms for aromatic atoms, and '*' maps to 112, the any-atom code.
        singleCharElements ['b'] = 5;
        singleCharElements ['c'] = 6;
        singleCharElements ['n'] = 7;
        singleCharElements ['o'] = 8;
        singleCharElements ['p'] = 15;
        singleCharElements ['s'] = 16;
        singleCharElements ['*'] = 112;
        twoCharElements [('s' << 7) + 'i'] = 14;     // aromatic silicon
        twoCharElements [('a' << 7) + 's'] = 33;    // aromatic arsenic
        twoCharElements [('s' << 7) + 'e'] = 34;    // aromatic selenium
        twoCharElements [('t' << 7) + 'e'] = 52;    // aromatic tellurium
        twoCharElements [('+' << 7) + '+'] = 300;    // double charge
        twoCharElements [('-' << 7) + '-'] = 300;    // double charge

        // Query letters map to the codes 201 to 206 handled in the switch above.
        queryLetters ['v'] = 201;
        queryLetters ['X'] = 202;
        queryLetters ['R'] = 203;
        queryLetters ['r'] = 204;
        queryLetters ['A'] = 205;
        queryLetters ['a'] = 206;

    }
}
