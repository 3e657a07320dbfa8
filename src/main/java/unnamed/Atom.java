package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An atom. Its code is the atomic number in the low 7 bits plus flag bits: 110 is an atom list
 * "L", 4206 (110 | 0x1000) a NOT list, 112 any atom "A", 113 a heteroatom "Q", 0 no element.
 */
public class Atom extends Vertex {
  public double x, y, z;

  private int code;
  private int charge;
  private String alias;
  private String smarts;
  private String queryString;
  private int[] list;
  private Hashtable intProperties = new Hashtable();
  private Hashtable queryProperties = new Hashtable();

  private static final String[] symbols = new String[128];
  private static final String[] names = new String[110];
  private static final int[] electronegativities = new int[110];
  private static final int[][] oxidationStates = new int[110][];

  static {
    // Z 1..109: symbol, name, Pauling electronegativity in tenths (0 = none), oxidation states
    // ("-" = none).
    StringTokenizer st = new StringTokenizer(""
    + "H Hydrogen 22 1,-1 He Helium 0 - Li Lithium 10 1 Be Beryllium 16 2 "
    + "B Boron 20 3 C Carbon 26 4,2,-4 N Nitrogen 30 5,4,3,2,-3 O Oxygen 34 -2 "
    + "F Fluorine 40 -1 Ne Neon 0 - Na Sodium 9 1 Mg Magnesium 13 2 "
    + "Al Aluminum 16 3 Si Silicon 19 4,-4 P Phosphorus 22 5,3,-3 S Sulfur 26 6,4,2,-2 "
    + "Cl Chlorine 32 7,5,3,1,-1 Ar Argon 0 - K Potassium 8 1 Ca Calcium 10 2 "
    + "Sc Scandium 14 3 Ti Titanium 15 4,3 V Vanadium 16 5,4,3,2 Cr Chromium 17 6,3,2 "
    + "Mn Manganese 16 7,6,4,3,2 Fe Iron 18 3,2 Co Cobalt 19 3,2 Ni Nickel 19 3,2 "
    + "Cu Copper 19 2,1 Zn Zinc 17 2 Ga Gallium 18 3 Ge Germanium 20 4 "
    + "As Arsenic 22 5,3,-3 Se Selenium 26 6,4,-2 Br Bromine 30 7,5,3,1,-1 Kr Krypton 30 2 "
    + "Rb Rubidium 8 1 Sr Strontium 10 2 Y Yttrium 12 3 Zr Zirconium 13 4 "
    + "Nb Niobium 16 5,3 Mo Molybdenum 22 6,5,4,3,2 Tc Technetium 19 7 Ru Ruthenium 22 8,6,4,3,2 "
    + "Rh Rhodium 23 4,3,2 Pd Palladium 22 4,2 Ag Silver 19 1 Cd Cadmium 17 2 "
    + "In Indium 18 3 Sn Tin 20 4,2 Sb Antimony 21 5,3,-3 Te Tellurium 21 6,4,-2 "
    + "I Iodine 27 7,5,1,-1 Xe Xenon 26 8,6,4,2 Cs Cesium 8 1 Ba Barium 9 2 "
    + "La Lanthanum 11 3 Ce Cerium 11 4,3 Pr Praseodymium 11 4,3 Nd Neodymium 11 3 "
    + "Pm Promethium 11 3 Sm Samarium 12 3,2 Eu Europium 12 3,2 Gd Gadolinium 12 3 "
    + "Tb Terbium 12 4,3 Dy Dysprosium 12 3 Ho Holmium 12 3 Er Erbium 12 3 "
    + "Tm Thulium 13 3,2 Yb Ytterbium 11 3,2 Lu Lutetium 13 3 Hf Hafnium 13 4 "
    + "Ta Tantalum 15 5 W Tungsten 24 6,5,4,3,2 Re Rhenium 19 7,6,4,2,-1 Os Osmium 22 8,6,4,3,2 "
    + "Ir Iridium 22 6,4,3,2 Pt Platinum 23 4,2 Au Gold 25 3,1 Hg Mercury 20 2,1 "
    + "Tl Thallium 16 3,1 Pb Lead 23 4,2 Bi Bismuth 20 5,3 Po Polonium 20 4,2 "
    + "At Astatine 22 7,5,3,1,-1 Rn Radon 0 - Fr Francium 7 1 Ra Radium 9 2 "
    + "Ac Actinium 11 3 Th Thorium 13 4 Pa Protactinium 15 5,4 U Uranium 14 6,5,4,3 "
    + "Np Neptunium 14 6,5,4,3 Pu Plutonium 13 6,5,4,3 Am Americium 13 6,5,4,3 Cm Curium 13 3 "
    + "Bk Berkelium 13 4,3 Cf Californium 13 3 Es Einsteinium 13 3 Fm Fermium 13 3 "
    + "Md Mendelevium 13 3,2 No Nobelium 13 3,2 Lr Lawrencium 0 3 Rf Rutherfordium 0 4 "
    + "Db Dubnium 0 - Sg Seaborgium 0 - Bh Bohrium 0 - Hs Hassium 0 - "
    + "Mt Meitnerium 0 - "
      );
    for (int z = 1; z < 110; z++) {
      symbols[z] = st.nextToken();
      names[z] = st.nextToken();
      electronegativities[z] = Integer.parseInt(st.nextToken());
      StringTokenizer os = new StringTokenizer(st.nextToken(), ",");
      oxidationStates[z] = new int[os.countTokens()];
      for (int i = 0; os.hasMoreTokens(); i++) {
        String t = os.nextToken();
        if (t.equals("-"))
          oxidationStates[z] = new int[0];
        else
          oxidationStates[z][i] = Integer.parseInt(t);
      }
    }
    symbols[0] = "";
    symbols[110] = "L";
    symbols[112] = "A";
    symbols[113] = "Q";
  }

  public Atom(int code) {
    this.code = code;
  }

  /**
   * A fresh atom put at index i of mol's atom vector, which grows as needed.
   */
  public static Atom create(int code, Molecule mol, int i) {
    Atom a = new Atom(code);
    java.util.Vector atoms = mol.getAtomVector();
    if (atoms.size() <= i)
      atoms.setSize(i + 1);
    atoms.setElementAt(a, i);
    return a;
  }

  // ---- element tables

  public static String symbolOf(int code) {
    String s = symbols[code & 0x7f];
    return (s == null) ? "" : s;
  }

  public static String getSymbol(int code) {
    return symbolOf(code);
  }

  public static String symbol(int code) {
    return symbolOf(code);
  }

  public static String getElementName(int z) {
    return names[z];
  }

  public static String elementName(int z) {
    return names[z];
  }

  public static int getElectronegativity(int z) {
    return electronegativities[z];
  }

  public static int electronegativity(int z) {
    return electronegativities[z];
  }

  public static int getOxidationStateCount(int z) {
    return oxidationStates[z].length;
  }

  public static int oxidationStateCount(int z) {
    return oxidationStates[z].length;
  }

  public static int getOxidationState(int z, int i) {
    return oxidationStates[z][i];
  }

  public static int oxidationState(int z, int i) {
    return oxidationStates[z][i];
  }

  /**
   * The code of an element symbol or of "L", "A", "Q"; 0 when unknown.
   */
  public static int numberOf(String symbol) {
    for (int i = 1; i < symbols.length; i++)
      if (symbol.equals(symbols[i]))
        return i;
    return 0;
  }

  /**
   * The code of a molfile atom symbol field such as "C  " or "L  ".
   */
  public static int parseCode(String field) {
    return numberOf(field.trim());
  }

  /**
   * The code of a Sybyl type text as written after the coordinates (see getSybylSuffix).
   */
  public static int lookupType(String type) {
    return numberOf(type.trim());
  }

  // ---- code

  public int getAtno() { return code; }
  public int getAtomNumber() { return code; }
  public int getAtomicNumber() { return code; }
  public int getType() { return code; }
  public int getFlags() { return code; }

  public void setAtomNumber(int c) { code = c; }
  public void setAtomCode(int c) { code = c; }
  public void setQueryType(int c) { code = c; }
  public void setFlags(int c) { code = c; }

  public String getSymbol() {
    return symbolOf(code);
  }

  /**
   * No element: code 0 or a query code.
   */
  public boolean isPseudo() {
    int z = code & 0x7f;
    return z < 1 || z > 109;
  }

  public Point3D getCoordinates() {
    return new Point3D(x, y, z);
  }

  public String getSybylSuffix() {
    return " " + getSymbol();
  }

  // ---- charge and properties

  public int getCharge() { return charge; }
  public void setCharge(int c) { charge = c; }
  public void addCharge(int c) { charge += c; }

  public void setProperty(String key, int value) {
    intProperties.put(key, new Integer(value));
  }

  /**
   * -1 when unset.
   */
  public int getIntProperty(String key) {
    Integer v = (Integer) intProperties.get(key);
    return (v == null) ? -1 : v.intValue();
  }

  // ---- query fields

  public void setQueryProperty(String key, int value) {
    queryProperties.put(key, new Integer(value));
  }

  public void addQueryProperty(String key, int value) {
    setQueryProperty(key, value);
  }

  /**
   * -1 when unset.
   */
  public int getQueryProperty(String key) {
    Integer v = (Integer) queryProperties.get(key);
    return (v == null) ? -1 : v.intValue();
  }

  public void setList(int[] l) { list = l; }
  public void setAtomList(int[] l) { list = l; }
  public int[] getList() { return list; }
  public int[] getAtomList() { return list; }

  public void setQueryString(String s) { queryString = s; }

  /**
   * Query tokens read from a bracket atom set the code the way SmartsAtomImport does: 0 at the
   * start, 110 at ',', 4206 at '!', else the element.
   */
  public void addQueryToken(int token) {
    code = token;
  }

  /**
   * The code set by the tokens so far; above 0 once an element was read.
   */
  public int getQueryCount() {
    return code;
  }

  /**
   * Two or more element tokens form the atom's list.
   */
  public void setQueryTokens(int[] tokens, int n) {
    list = new int[n];
    System.arraycopy(tokens, 0, list, 0, n);
  }

  public String getAlias() { return alias; }
  public void setAlias(String s) { alias = s; }

  /**
   * Keeps the text and has SmartsAtomImport fill the query fields from it. A text it rejects
   * (null, or kept as the query string) leaves no list code without a list: the code becomes 0.
   */
  public void setSmarts(String s) {
    smarts = s;
    list = null;
    queryString = null;
    queryProperties.clear();
    Exporter importer = (Exporter) Exporter.createModule("SmartsAtomImport");
    importer.process(s);
    boolean rejected = importer.process(this) == null || queryString != null;
    if (rejected && list == null && (code & 0x7f) == 110)
      code = 0;
  }

  /**
   * Whether the atom has a SMARTS form: a SMARTS text, a query string or query properties.
   */
  public boolean hasSmarts() {
    return (smarts != null && smarts.length() != 0) || queryString != null
      || !queryProperties.isEmpty();
  }

  /**
   * One bit for each query feature set: list 1, query string 2, SMARTS 4, alias 8, then one bit
   * for each of the query properties H, v, X, R, r, a.
   */
  public int getQueryFlags() {
    int f = (list != null ? 1 : 0) | (queryString != null ? 2 : 0)
      | (smarts != null && smarts.length() != 0 ? 4 : 0) | (alias != null ? 8 : 0);
    String keys = "HvXRra";
    for (int i = 0; i < keys.length(); i++)
      if (queryProperties.get(keys.substring(i, i + 1)) != null)
        f |= 16 << i;
    return f;
  }

  public int getQueryKind() {
    return getQueryFlags();
  }

  public boolean hasExtraProperties() {
    return getQueryFlags() != 0 || isPseudo();
  }

  /**
   * Gives this atom the query of q, as the periodic tables send it: q's code (unless 0), charge,
   * list, alias, SMARTS and query properties; a property value of 257 or 255 is one more or one
   * less than this atom's present value (0 when unset), and one that falls below 0 is removed.
   */
  public void setQuery(Atom q) {
    if (q.code != 0) {
      code = q.code;
      charge = q.charge;
      list = (q.list == null) ? null : (int[]) q.list.clone();
    }
    if (q.alias != null)
      alias = q.alias.length() == 0 ? null : q.alias;
    if (q.smarts != null && q.smarts.length() != 0)
      setSmarts(q.smarts);
    if (q.queryString != null)
      queryString = q.queryString;
    for (Enumeration e = q.queryProperties.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      int v = q.getQueryProperty(key);
      int old = Math.max(getQueryProperty(key), 0);
      v = (v == 257) ? old + 1 : (v == 255) ? old - 1 : v;
      if (v < 0)
        queryProperties.remove(key);
      else
        setQueryProperty(key, v);
    }
  }

  // ---- valence

  /**
   * Hydrogens the valence rules add: the "H" property (a SMILES bracket atom's count) when set,
   * from the valence property when set, otherwise the smallest usual valence of the element at
   * this charge that the bonds do not exceed, less the bonds.
   */
  public int getImplicitHCount() {
    if (isPseudo())
      return 0;
    int h = getIntProperty("H");
    if (h >= 0)
      return h;
    int sum = 0, aromatic = 0;
    for (int i = 0; i < edges.size(); i++) {
      int t = ((AtomProperty) edges.elementAt(i)).getOrder();
      if (t == 4) aromatic++;
      else sum += (t >= 1 && t <= 3) ? t : 1;
    }
    if (aromatic > 0)
      sum += aromatic + 1;
    int v = getIntProperty("v");
    if (v >= 0)
      return Math.max(v - sum, 0);
    // valence electrons of the main group elements that take hydrogens
    int z = code & 0x7f;
    int ve = "H".equals(symbols[z]) ? 1 : "B".equals(symbols[z]) ? 3
      : " C Si ".indexOf(" " + symbols[z] + " ") >= 0 ? 4
      : " N P As ".indexOf(" " + symbols[z] + " ") >= 0 ? 5
      : " O S Se Te ".indexOf(" " + symbols[z] + " ") >= 0 ? 6
      : " F Cl Br I ".indexOf(" " + symbols[z] + " ") >= 0 ? 7 : 0;
    if (ve == 0)
      return 0;
    ve -= charge;
    if (ve < 0 || ve > 8)
      return 0;
    int valence = (ve <= 4) ? ve : 8 - ve;
    // from the third period on, two, four ... more, up to ve
    int max = (z > 10 && ve > 4) ? ve : valence;
    for (; valence <= max; valence += 2)
      if (valence >= sum)
        return valence - sum;
    return 0;
  }

  // ---- text forms

  /**
   * The SMARTS text: the one set, else the query string, else one built from the query fields.
   */
  public String getSmarts(int mode) {
    if (smarts != null && smarts.length() != 0)
      return smarts;
    if (queryString != null)
      return queryString;
    StringBuffer sb = new StringBuffer("[");
    int z = code & 0x7f;
    if (list != null && (z == 110)) {
      for (int i = 0; i < list.length; i++)
        sb.append(i == 0 ? "" : (code == 110 ? "," : ";")).append(code == 110 ? "" : "!")
          .append(symbolOf(list[i]));
    } else
      sb.append(z == 112 || z == 0 ? "*" : z == 113 ? "!#6;!#1" : symbolOf(code));
    String keys = "HvXRr";
    for (int i = 0; i < keys.length(); i++) {
      int v = getQueryProperty(keys.substring(i, i + 1));
      if (v >= 0)
        sb.append(';').append(keys.charAt(i)).append(v == 256 ? "" : String.valueOf(v));
    }
    int a = getQueryProperty("a");
    if (a >= 0)
      sb.append(a == 0 ? ";A" : ";a");
    appendCharge(sb);
    return sb.append(']').toString();
  }

  /**
   * The bracket form for SMILES: "*" for any atom, the SMARTS of a query atom, else the symbol
   * with its hydrogens and charge, as in "[NH4+]".
   */
  public String toSymbolString(int mode) {
    if (code == 112 && getQueryFlags() == 0)
      return "*";
    if (getQueryFlags() != 0 || isPseudo())
      return getSmarts(mode);
    StringBuffer sb = new StringBuffer("[").append(getSymbol());
    int h = getImplicitHCount();
    if (h > 0)
      sb.append('H').append(h > 1 ? String.valueOf(h) : "");
    appendCharge(sb);
    return sb.append(']').toString();
  }

  private void appendCharge(StringBuffer sb) {
    if (charge != 0)
      sb.append(charge > 0 ? '+' : '-')
        .append(Math.abs(charge) > 1 ? String.valueOf(Math.abs(charge)) : "");
  }
}
