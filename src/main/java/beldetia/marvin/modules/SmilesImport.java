package beldetia.marvin.modules;

import java.io.IOException;

import unnamed.Atom;
import unnamed.AtomProperty;
import unnamed.Exporter;
import unnamed.Importer;
import unnamed.LineReader;
import unnamed.Molecule;
import unnamed.Point3D;

/**
 * Importer that reads one SMILES string per molecule with a table-driven state machine. Parse
 * state lives in instance fields, so the public entry points are synchronized.
 */
public class SmilesImport
implements Importer
{
  private LineReader reader;

  /**
   * ringOpen[n] holds the index of the atom that opened ring-closure number n, or -1 while n is
   * free. The size of 100 covers single digits and the two-digit %nn form (0..99).
   */
  private int[] ringOpen = new int[100];
  /**
   * ringOrder[n] holds the bond order written before ring-closure number n where it was opened.
   */
  private int[] ringOrder = new int[100];
  /**
   * All -1. It is copied over ringOpen at the start of every parse.
   */
  private static int[] ringNone = new int[100];

  /**
   * Holds the atom index saved at each '(' and restored at the matching ')'. It is doubled when
   * full.
   */
  private int[] branchStack = new int[1024];

  private int atomCount;
  private boolean aromaticFlags[] = new boolean[1024];

  private char charBuf[] = new char[3];

  private int prevAtom;
  private int bondOrder;

  /**
   * Holds a copy of the input plus a trailing '\n' sentinel, so the one-character lookahead at
   * chars[i+1] stays in range.
   */
  private char[] chars = new char[1024];

  private Exporter molBuilder;


  public SmilesImport ()
  {
  }

  public void setReader (LineReader reader)
    throws IOException
  {
    this.reader = reader;
  }

  public synchronized boolean read (Molecule mol)
    throws IOException
  {
    return this.parse(reader.readLine(),mol);
  }

  /**
   * Replaces the contents of mol with the structure in str and leaves atoms without coordinates.
   * Returns false only for null. A blank string gives an empty molecule. Syntax errors throw
   * IOException.
   */
  public synchronized boolean parse (String str, Molecule mol)
    throws IOException
  {
    if (str == null)
      return false;
    mol.getEdges().removeAllElements();
    mol.setCenter(new Point3D(0.0,0.0,0.0));
    mol.getProperties().clear();
    mol.setProperty("name","");
    mol.setDimension(0);
    System.arraycopy(ringNone,0,ringOpen,0,ringOpen.length);
    int i = 0;
    int branchCount = 0;
    int state = stateStart;
    atomCount = 0;
    prevAtom = -1;
    int length = str.length();
    // Needs length + 1 slots for the sentinel.
    if (chars.length < length + 1)
      chars = new char[length + 16];
    str.getChars(0,length,chars,0);
    chars[length] = '\n';
    // A -1 state throws inside the loop. Only the end state leaves it, and a '.' turns that back
    // into a new start.
    while ((state >= 0) && (state != stateEnd)) {
      int i2;
      // Past the end the input reads as newline, which maps to the end state.
      char c = (i < length) ? chars[i] : '\n';
      int col = c;
      // ************** translate column and state
      state = (col < stateTable.length) ? stateTable[col][state] : -1;
      if (state == stateAtom) {
	// ************** create atom ********************
	boolean aromatic = false;
	int type;
	// Two-letter key is first char * 128 + next char. For example, "Cl" gives 67*128 + 108 = 8684.
	// Outside brackets only Cl and Br are read as two letters.
	i2 = (i < length-1) ? ((col << 7) + chars[i+1]) : 0;
	if (i2 == 8684) {  // "Cl"
	  type = 17;
	  i += 2;
	} else if (i2 == 8562) {  // "Br"
	  type = 35;
	  i += 2;
	} else {
	  type = singleCharAtom[col];
	  aromatic = aromaticLetter[col];
	  if (type == 0)
	    throw new IOException("Error parsing SMILES string at character "+(i+1)+" ('"+c+"')");
	  i++;
	}
	Atom.create(type,mol,atomCount);
	addAtom(mol,aromatic);
	// The pending bond goes back to single after every atom, so a bond symbol affects only the
	// next connection.
	bondOrder = 1;
      } else if (state == stateBracket) {
	// ************** bracket atom *********************
	i2 = str.indexOf(']',i+1);
	if (i2 < 0)  throw new IOException("Unmatched square bracket in SMILES/SMARTS string: ..."+str.substring(i));
	// Bracket contents must be ASCII because all lookup tables have 128 entries.
	for (int j=i+1; j<i2; j++)
	  if (chars[j] >= 128)
	    throw new IOException("Error parsing SMILES string at character "+(j+1)+" ('"+chars[j]+"')");
	addAtom(mol,parseBracketAtom(i+1,i2,Atom.create(0,mol,atomCount)));
	// Leaves i on ']'. The next step maps ']' to stateAromatic and steps past it.
	i = i2;
	bondOrder = 1;
      } else if (state == stateRing) {
	// ****************** ring bond **************************
	int ringNo;
	// %nn needs exactly two digits: "%12" is ring 12, and "%1" throws.
	if (col == '%') {
	  if ((i + 2 >= length)
	      || (chars[i+1] < '0') || (chars[i+1] > '9')
	      || (chars[i+2] < '0') || (chars[i+2] > '9'))
	    throw new IOException("Invalid ring closure number in SMILES string at character "+(i+1));
	  ringNo = 10*(chars[i+1] - '0') + chars[i+2] - '0';
	  i += 3;
	} else {
	  ringNo = col - '0';
	  ++i;
	}
	// The first use of a number opens the ring. The second use closes it and frees the number for
	// reuse. A bond symbol at either use is the ring bond's, and the next bond is single again.
	if (ringOpen[ringNo] == -1) {
	  // ringNo number used first time
	  ringOpen[ringNo] = prevAtom;
	  ringOrder[ringNo] = bondOrder;
	} else {
	  int posn = ringOpen[ringNo];
	  Atom atom1 = mol.getAtom(posn);
	  Atom atom2 = mol.getAtom(prevAtom);
	  int order = (bondOrder != 1) ? bondOrder : ringOrder[ringNo];
	  // If both ends are aromatic, order 4 replaces any bond symbol.
	  if (aromaticFlags[posn] && aromaticFlags[prevAtom])
	    order = 4;
	  AtomProperty bond = new AtomProperty(atom1,atom2,order);
	  atom1.getEdges().addElement(bond);
	  atom2.getEdges().addElement(bond);
	  mol.getEdges().addElement(bond);
	  ringOpen[ringNo] = -1;
	}
	bondOrder = 1;
      } else if (state == stateBranchOpen) {
	// ********************* left branch bracket ******************
	if (branchCount >= branchStack.length) {
	  int[] bs = new int[branchStack.length * 2];
	  System.arraycopy(branchStack,0,bs,0,branchStack.length);
	  branchStack = bs;
	}
	branchStack[branchCount++] = prevAtom;
	i++;
      } else if (state == stateBranchClose) {
	// ********************* right branch bracket *****************
	if (branchCount == 0)
	  throw new IOException("Unmatched closing branch bracket in SMILES string at character "+(i+1));
	// The next atom bonds to the atom that preceded the matching '('.
	prevAtom = branchStack[--branchCount];
	i++;
      } else if (state == stateBond) {
	// ********************** bond ******************************
	bondOrder = bondCode[col];
	i++;
      } else if (state == stateEnd) {
	// ********************** end ******************************
	if (atomCount == 0) {
	  int nonBlank = 0;
	  for (int j=0; j<str.length(); j++) {
	    char c2 = str.charAt(j);
	    if ((c2 != ' ') && (c2 != '\t') && (c2 != '\r') && (c2 != '\n'))
	      ++nonBlank;
	  }
	  if (nonBlank != 0)
	    throw new IOException("SMILES string contains no atoms");
	}
	// A '.' starts a new fragment that is not bonded to the previous one. A space or newline ends
	// the parse and ignores the rest of the line.
	if (col == '.') {
	  i++;
	  state = stateStart;
	  prevAtom = -1;
	}
      } else if (state == -1) {
	throw new IOException("Error parsing SMILES string at character "+(i+1)+" ('"+c+"')");
      } else {
	i++;
      }
    }
    if ((state >= 0) && (branchCount > 0))
      throw new IOException("Unmatched brackets in SMILES string");
    // A ring number left open at the end is an error.
    for (int i2=0; (state >= 0) && (i2<ringOpen.length); i2++) {
      if (ringOpen[i2] != -1)
        throw new IOException("Unmatched ring closure number "+i2+" in SMILES string");
    }
    mol.getAtomList().setSize(atomCount);
    mol.setProperty("atoms_have_coordinates","false");
    return true;
  }


  /**
   * Records the aromatic flag of the atom just created at index atomCount, bonds it to prevAtom if
   * there is one, and makes it the new prevAtom.
   */
  private void addAtom (Molecule mol, boolean aromatic)
  {
    int newAtom = atomCount++;
    if (aromaticFlags.length < newAtom + 1) {
      boolean[] ar = new boolean[newAtom + 256];
      System.arraycopy(aromaticFlags,0,ar,0,aromaticFlags.length);
      aromaticFlags = ar;
    }
    aromaticFlags[newAtom] = aromatic;
    if (prevAtom >= 0) {
      int order = bondOrder;
      // A bondOrder of 1 covers both "no symbol" and an explicit '-'. Either one between two
      // aromatic atoms becomes order 4.
      if (aromatic && (bondOrder == 1) && aromaticFlags[prevAtom])
	order = 4;
      Atom atom1 = mol.getAtom(newAtom);
      Atom atom2 = mol.getAtom(prevAtom);
      AtomProperty bond = new AtomProperty(atom2,atom1,order);
      atom1.getEdges().addElement(bond);
      atom2.getEdges().addElement(bond);
      mol.getEdges().addElement(bond);
    }
    prevAtom = newAtom;
  }


  // Mappa para atomo-numero
  private static final int[] singleCharAtom = new int[128];

  // two-letter symbol (first char << 7 + second char) to atom number
  private static final int[] twoCharAtom = new int[128 << 7];

  // Mappa para kotéstipus kód
  private static final int[] bondCode = new int[128];

  // SMARTS [] elemek
  private static final int[] queryAtom = new int[128];

  // aromaticus betû atomok
  private static final boolean[] aromaticLetter = new boolean[128];

  // characters inside [] that make the atom a query
  private static final boolean[] ignoredChar = new boolean[128];

  // [] elemeket elvalasztó karakterek (, ; &  *)
  private static final boolean[] chainSeparator = new boolean[128];

  /**
   * Query tokens for one bracket atom. When it fills, the whole bracket text is kept as a string
   * instead.
   */
  private final int[] tokenBuf = new int[256];


  /* SMILES state transition table:
   * stateTable[character 0..127][current state 0..7] gives the next state
   */
  private static int stateTable[][];


  static {
    for (int i=0; i<ringNone.length; i++)
      ringNone[i] = -1;
    // Symbols from Atom.symbolOf go into the one-letter or two-letter table by length.
    for (int i=1; i<110; i++) {
      String s = Atom.symbolOf(i);
      if (s.length() == 1)
	singleCharAtom[s.charAt(0)] = i;
      else
	twoCharAtom[(s.charAt(0) << 7) + s.charAt(1)] = i;
    }
    // Lowercase letters give the same atom type, flagged aromatic.
    singleCharAtom['b'] = 5;  aromaticLetter['b'] = true;
    singleCharAtom['c'] = 6;  aromaticLetter['c'] = true;
    singleCharAtom['n'] = 7;  aromaticLetter['n'] = true;
    singleCharAtom['o'] = 8;  aromaticLetter['o'] = true;
    singleCharAtom['p'] = 15;  aromaticLetter['p'] = true;
    singleCharAtom['s'] = 16;  aromaticLetter['s'] = true;
    singleCharAtom['*'] = 112;
    twoCharAtom[('s' << 7) + 'i'] = 14;
    twoCharAtom[('a' << 7) + 's'] = 33;
    twoCharAtom[('s' << 7) + 'e'] = 34;
    twoCharAtom[('t' << 7) + 'e'] = 52;
    twoCharAtom[('+' << 7) + '+'] = 199;
    twoCharAtom[('-' << 7) + '-'] = 199;
    bondCode['-'] = 1;
    bondCode['='] = 2;
    bondCode['#'] = 3;
    bondCode[':'] = 4;
    bondCode['~'] = 0;
    queryAtom['v'] = 201;
    queryAtom['X'] = 202;
    queryAtom['R'] = 203;
    queryAtom['r'] = 204;
    queryAtom['A'] = 205;
    queryAtom['a'] = 206;
    chainSeparator[';'] = true;
    chainSeparator[','] = true;
    chainSeparator['&'] = true;
    chainSeparator['*'] = true;
    ignoredChar['!'] = true;
    ignoredChar[';'] = true;
    ignoredChar[','] = true;
    ignoredChar['&'] = true;
    ignoredChar['0'] = true;
    ignoredChar['1'] = true;
    
    // Rows are the current state and columns are the col* character classes. The table is copied
    // transposed, so lookups are stateTable[char][state]. For example, 'C' in state 0 is
    // table[0][0] = 1.
    int table[][] = {
      {  1, -1, -1,  4, -1, -1, -1,  8 },
      {  1,  2,  3,  4, -1,  6,  7,  8 },
      {  1, -1,  3,  4, -1, -1, -1, -1 },
      {  1,  2,  3,  4, -1,  6,  7,  8 },
      {  5, -1, -1, -1,  5, -1, -1, -1 },
      {  1,  2,  3,  4, -1,  6,  7,  8 },
      {  1,  2, -1,  4, -1, -1, -1, -1 },
      {  1,  2, -1,  4, -1,  6,  7,  8 }
    };
    stateTable = new int[128][8];
    for (int i=0; i<128; i++)
      for (int j=0; j<8; j++) {
	// '.', space, newline and CR all end the current fragment.
	if (". \n\r".indexOf(i) >= 0) {
	  stateTable[i][j] = table[j][7];
	} else if (((i >= 'a') && (i <= 'z')) || ((i >= 'A') && (i <= 'Z')) || (i == '*')) {
	  stateTable[i][j] = table[j][0];
	} else if ("~-=#:".indexOf(i) >= 0) {
	  stateTable[i][j] = table[j][1];
	} else if (((i >= '0') && (i <= '9')) || (i == '%')) {
	  stateTable[i][j] = table[j][2];
	} else if (i == '[') {
	  stateTable[i][j] = table[j][3];
	} else if (i == ']') {
	  stateTable[i][j] = table[j][4];
	} else if (i == '(') {
	  stateTable[i][j] = table[j][5];
	} else if (i == ')') {
	  stateTable[i][j] = table[j][6];
	} else {
	  stateTable[i][j] = -1;
	}
      }
  }


  private static final int stateStart = 0;
  private static final int stateAtom = 1;  // C, B, S, etc. atomok
  private static final int stateBond = 2;  // bond (kotes)
  private static final int stateRing = 3;  // gyurû kötés (0-tól 9-ig és %szám)
  private static final int stateBracket = 4;  // '[' bracket atom
  private static final int stateAromatic = 5;  // after the closing ']'
  private static final int stateBranchOpen = 6;  // '('
  private static final int stateBranchClose = 7;  // ')'
  private static final int stateEnd = 8;  // ' ', '.', '\n', stb


  private static final int colLetter = 0;  // betû -
  private static final int colBondSymbol = 1;  // kötéstipus
  private static final int colDigit = 2;  // szám
  private static final int colOpenSquare = 3;  //  '['
  private static final int colCloseSquare = 4;  //  ']'
  private static final int colOpenParen = 5;  //  '('
  private static final int colCloseParen = 6;  // ')'
  private static final int colSpace = 7;  // space


  /**
   * Parses chars[start, end), the text between '[' and ']'. Anything the token/property scheme
   * cannot express falls back to the full bracket text as a query string. Returns the aromatic
   * flag of the last element read.
   */
  private boolean parseBracketAtom (int start, int end, Atom atom)
  {
    boolean aromatic = false;
    int lastToken = 0;
    boolean modSeen = false;
    boolean negSeen = false;
    boolean optimizable = true;
    String fallbackQueryStr = null;
    int tokens = 0;
    
    // Check for possibly illegal queries
    int i=start;
    // Any of these characters disables the optimized token path from the start.
    for (int j=i; j<end; j++)
      if (ignoredChar[chars[j]]) {
	optimizable = false;
	break;
      }

    atom.addQueryToken(0);
    
    do {
      if (tokens >= tokenBuf.length) {
	// The range start-1 .. end includes both brackets.
	fallbackQueryStr = new String(chars,start-1,end-start+2);
	break;
      }
      char c = chars[i];
      char modifier = '&';
      if (chainSeparator[c]) {
        modifier = c;
	if (++i >= end) {
	  // ignore trailing chars
	  break;
	}
        if (c == ',') {
          modSeen = true;
          atom.addQueryToken(110);
        }
	c = chars[i];
      }
      boolean notFlag = false;
      if (c == '!') {
	negSeen = true;
        atom.addQueryToken(4206);
	notFlag = true;
	if (++i >= end)
	  break;
	c = chars[i];
      }

      int token;
      // chars[i+1] can be at most the ']' at end, so it is always in range.
      int twoChar = (c << 7) + chars[i+1];
      if ((token = twoCharAtom[twoChar]) != 0) {

	aromatic = (c >= 'a') && (c <= 'z');

	if (twoChar == 5547)  atom.addCharge(2);
	else if (twoChar == 5805)  atom.addCharge(-2);
	i += 2;
      } else if ((token = singleCharAtom[c]) != 0) {
	// An H after an aromatic element is its hydrogen count and leaves it aromatic.
	aromatic = aromaticLetter[c] || (c == 'H' && aromatic);
	i++;
      } else if ((c == '+') || (c == '-')) {
	// "+" alone gives +1, and "+3" or "-2" gives that signed value.
	int sign = (c == '+') ? 1 : -1;
	int j = i + 1;
	int num = 0;
	for (; j < end; j++) {
	  char d = chars[j];
	  if (d < '0' || d > '9')
	    break;
	  num = 10*num + (d - '0');
	}
	if (j > i + 1) {
	  sign *= num;
	  i = j - 1;
	}
	token = 199;
	atom.addCharge(sign);
	i++;
      } else if ((token = queryAtom[c]) != 0) {
	optimizable = false;
	i++;
      } else {
	optimizable = false;
	fallbackQueryStr = new String(chars,start-1,end-start+2);
      }
      
      c = chars[i];
      int value = 0;
      int digitsStart = i;
      // Reads trailing digits, e.g. "H2" gives value 2. With no digits the value is -1.
      while (i < end) {
	if ((c=chars[i]) >= '0' && c <= '9')
	  value = 10*value + (c - '0');
	else
	  break;
	++i;
      }
      if (i == digitsStart) {
	value = -1;
      } else {
	if (token == 1)  token = 200;
      }

      if (token < 110) {
	if (!modSeen && !negSeen) {
	  if (token == 1 && atom.getQueryCount() > 0) {
	    token = 200;
	    value = 1;
	  } else {
	    atom.addQueryToken(token);
	    tokenBuf[tokens++] = token;
	  }
        } else {
          tokenBuf[tokens++] = token;
        }
      }

      // The hydrogen count of a plain bracket atom replaces the one the valence rules give.
      if (optimizable && token == 200)
        atom.setProperty("H",value);

      // Combinations the property scheme cannot represent switch to the text form.
      if (!optimizable) {
        if (
	  token == 0
	  || token == 112 && (modSeen || negSeen)
	  || value < 0 && (token == 201 || token == 202 || token == 204)
	  || value >= 0 && (token < 200 || token > 204)
	  || lastToken >= 110 && token > 0 && token < 110
	  || modSeen && lastToken > 0 && lastToken < 110 && modifier == '&'
	  || (token >= 200 && (modifier == ',' || notFlag))
	  || (modSeen && negSeen)
        ) {
	  fallbackQueryStr = new String(chars,start-1,end-start+2);
	  break;
        }
	if (token >= 200) {
	  switch (token) {
	  case 200:
	    if (!optimizable)
	      atom.addQueryProperty("H",(value >= 0) ? value : 1);
	    break;
	  case 201:
	    atom.addQueryProperty("v",value);
	    break;
	  case 202:
	    atom.addQueryProperty("X",value);
	    break;
	  case 203:
	    atom.addQueryProperty("R",(value >= 0) ? value : 256);
	    break;
	  case 204:
	    atom.addQueryProperty("r",value);
	    break;
	  case 205:
	    atom.addQueryProperty("a",0);  break;
	  case 206:
	    atom.addQueryProperty("a",1);  break;
	  }
	}
      }

      lastToken = token;
    } while (i < end);
    
    // The text form wins over tokens. A single token is not stored as a token list.
    if (fallbackQueryStr != null) {
      atom.setQueryString(fallbackQueryStr);
    } else if (tokens > 1) {
      atom.setQueryTokens(tokenBuf,tokens);
    }
    
    return aromatic;
  }

}
