/*
 * Builds and runs a query-picking window laid out as a periodic table, with buttons for elements,
 * inclusive and exclusive atom lists, atom properties and bond types, plus optional alias and
 * SMARTS text entry. setInput must first receive a two-element Vector holding the QueryHost and
 * the any-atom button; that stores the host and calls buildLayout, which every other method relies
 * on. A click goes through mouseUp, which either edits the selected atom list or selects one
 * button radio-style, then stores currentQuery and hands the reduced form from getCurrentQuery to
 * the host. setInput with a Molecule works the other way, highlighting the button whose query
 * matches one the host already has. The Font menu resizes everything through applyFonts.
 */
package beldetia.marvin.modules;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.AtomProperty;
import unnamed.EventReceiver;
import unnamed.Atom;
import unnamed.BondQueryFactory;
import unnamed.ElementButton;
import unnamed.QueryHost;
import unnamed.Molecule;
import unnamed.RangeScale;

/**
 * the class for the featured periodic table depicts the chemical
 * elements and atom and bond properties which are supported by Marvin.
 * PeriodicFrame has limited functionality in changing font sizes of various
 * areas of the windows.
 */


public class PeriodicFrame extends Frame implements EventReceiver {
    /**
     * Null until setInput gets its two-element Vector; buildLayout asks it whether each query is
     * supported, and clicks send queries to it.
     */
    private QueryHost queryHost;
    private ElementButton anyAtomButton;
    /**
     * Holds the element buttons first and then every atom-property button, including unsupported
     * ones that are never added to the frame.
     */
    private Vector elementButtons = new Vector();
    /**
     * Inclusive and exclusive list buttons, plus the alias and SMARTS buttons when present;
     * applyFonts gives all of them the italic font.
     */
    private Vector listButtons = new Vector();
    private ElementButton inclusiveListButton;
    private ElementButton exclusiveListButton;
    /**
     * Element numbers of the inclusive list, kept in ascending order by mouseUp and copied into
     * the list atom after each change.
     */
    private Vector inclusiveNumbers = new Vector();
    private Vector exclusiveNumbers = new Vector();
    private TextField smartsField;
    private ElementButton aliasButton, smartsButton;
    private RangeScale scale;
    private Label primaryLabel;
    private Label secondaryLabel;
    /**
     * mouseUp leaves these buttons out of list editing; SMARTS is also added here.
     */
    private Vector propertyButtons = new Vector();
    /**
     * Only non-blank, supported bond buttons; placeholders in the bond panel are not in it.
     */
    private Vector bondButtons = new Vector();
    private Molecule currentQuery;
    /**
     * One item per entry of fontSizes from index 1, so five menu sizes.
     */
    private CheckboxMenuItem fontMenuItems[] = new CheckboxMenuItem[5];

    /**
     * Menu item i uses fontSizes[i+1] for normal text and fontSizes[i] for italic text, so the
     * first entry serves only as an italic size; picking 14pt (item 2) gives italic 12pt.
     */
    private static int fontSizes[] = {8, 10, 12, 14, 18, 24};

    /**
     * Dispatches on the argument's type and returns null on every path.
     */
    public Object setInput(Object data) {
        if ( data == null ) {
            deselectOthers(this, null);
        } else if ( data instanceof Vector ) {
            Vector v = (Vector)data;
            switch (v.size()) {
                // An empty Vector works as an out-parameter: the current query, possibly null, is
                // appended for the caller.
                case 0:
                v.addElement(getCurrentQuery());
                break;

                case 2:
                Enumeration e = v.elements();
                queryHost = (QueryHost)e.nextElement();
                anyAtomButton = (ElementButton)e.nextElement();
                buildLayout();
            }
        } else if ( data instanceof String ) {
            if ( ((String)data).equals("releaseAll") ) {
                deselectOthers(this, null);
            }
        } else if ( data instanceof Molecule ) {
            Molecule m = (Molecule)data;
            // Unsupported molecules leave the current selection untouched.
            if ( !queryHost.isSupported(m) ) {
                return null;
            }

            // The first button whose atom has the same atomic number and query flags wins, while
            // bonds match on their whole flags. With no match, every button is cleared.
            if (m.hasAtom()) {
                // Only the first atom or bond is compared. List, alias and SMARTS buttons are not
                // in elementButtons, so their queries reach the clearing call at the end.
                Atom a = m.getAtom(0);
                for ( int i = 0; i < elementButtons.size(); ++i ) {
                    ElementButton b = (ElementButton)elementButtons.
                                      elementAt(i);
                    Atom elementAtom = b.getQuery().getAtom(0);
                    if ( a.getAtno() == elementAtom.getAtno() && a.getQueryFlags() ==
                         elementAtom.getQueryFlags() ) {
                        deselectOthers(this, b);
                        b.setSelected(true);
                        return null;
                    }
                }
            } else if (m.hasBond()) {
                AtomProperty ap = m.getBond(0);
                for ( int i = 0; i < bondButtons.size(); ++i ) {
                    ElementButton b = (ElementButton)bondButtons.
                                      elementAt(i);
                    AtomProperty buttonBond = b.getQuery().getBond(0);
                    if ( ap.getFlags() == buttonBond.getFlags() ) {
                        deselectOthers(this, b);
                        b.setSelected(true);
                        return null;
                    }
                }
            }
            deselectOthers(this, null);
        }

        return null;
    }

    /**
     * Called once from setInput. It adds components to the GridBagLayout in order, reusing one
     * constraints object, so each step sets only the fields it changes.
     */
    private void buildLayout() {
        setTitle("Periodic Table of Elements");
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);

        // a digit sets the grid row, each following letter is the column
        // of the next element
        String elements =
            "0ar1abmnopqr2abmnopqr3abcdefghijklmnopqr"+
            "4abcdefghijklmnopqr5abc7defghijklmnopq"+
            "5defghijklmnopqr6abc8defghijklmnopq"+
            "6de00000";
        // Index into the layout string. It advances past one letter per element and one digit per
        // row change.
        int elementIndex = 0;

        gbc.fill = gbc.BOTH;
        // Trace: "0ar" puts element 1 in row 0 at column 'a'-'a'+2 = 2 and element 2 at 'r'-'a'+2
        // = 19. Columns 0 and 1 are left for the list and property buttons.
        for (int elementNumber = 1; elementNumber < 110; ++elementNumber) {
            char ch = elements.charAt(elementIndex);
            if (ch >= '0' && ch <= '9') {
                gbc.gridy = ch - '0';
                ++elementIndex;
                ch = elements.charAt(elementIndex);
            }
            // A digit right after a row digit yields no button for this number. The trailing zeros
            // use this so numbers 106 to 109 are skipped, one digit per number.
            if (ch >= '0' && ch <= '9')
                continue;
            gbc.gridx = ch - 'a' + 2;

            Atom a = new Atom(elementNumber);

            // The value is printed as tenths, so 25 would appear as "2.5".
            int electronegativity = Atom.getElectronegativity(elementNumber);
            StringBuffer sb = new StringBuffer();
            if (elementNumber <= 105) {
                sb.append(String.valueOf(elementNumber));
                // Pads after the number so names line up: 1 gets three spaces, 10 two, 100 one.
                sb.append(elementNumber < 10 ? "   "
                          : elementNumber < 100 ? "  " : " ");
            }
            sb.append(Atom.getElementName(elementNumber));
            // Every description needs a newline: mouseEnter and mouseUp put the text before the
            // first '\n' in primaryLabel and the rest in secondaryLabel.
            sb.append('\n');
            if (electronegativity != 0) {
                sb.append("electroneg: ");
                sb.append(String.valueOf(electronegativity/10));
                sb.append('.');
                sb.append(String.valueOf(electronegativity%10));
            }
            int oxidationStates = Atom.getOxidationStateCount(elementNumber);
            if (oxidationStates != 0) {
                if (electronegativity != 0)
                    sb.append(", ");
                sb.append(oxidationStates == 1 ? "ox.state: "
                                               : "ox.states: ");
                for (int i = 0; i < oxidationStates; ++i) {
                    int os = Atom.getOxidationState(elementNumber, i);
                    if (i > 0)
                        sb.append(',');
                    sb.append(String.valueOf(os));
                }
            }
            String elementDescription = sb.toString();

            Molecule m = new Molecule(null, a);

            ElementButton b = new ElementButton(Atom.getSymbol(elementNumber),
                                                 true);
            b.setDescription(elementDescription, elementDescription);
            b.setQuery(m, null);

            // Unsupported elements are still added, but disabled, so the table keeps its shape.
            b.setEnabled(queryHost.isSupported(m));
            gbl.setConstraints(b, gbc);
            add(b);

            elementButtons.addElement(b);
            ++elementIndex;
        }

        // List buttons go in columns 0 to 2, starting at row 7 below the main table.
        gbc.gridy = 7;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        for (int i = 0; i < 2; ++i) {
            int listID;
            String description;
            ElementButton b;
            if (i == 0) {
                // These codes are the same ones getCurrentQuery tests to recognise list atoms.
                listID = 110;
                description = "Inclusive list\n";
                inclusiveListButton = b = new ElementButton("Atom list",
                                                            true);
            } else {
                listID = 4206;
                description = "Exclusive list\n";
                exclusiveListButton = b = new ElementButton("NOT list",
                                                            true);
            }
            // Recorded before the support check, so the list button fields are set even when the
            // button is never shown; mouseUp reads their selection state unconditionally.
            listButtons.addElement(b);
            b.setDescription(description, description);

            Molecule m = new Molecule(null, new Atom(listID));
            b.setQuery(m, null);
            // A skipped button does not advance the row, so the next one takes its place.
            if (!queryHost.isSupported(m))
                continue;

            add(b);
            gbl.setConstraints(b, gbc);
            ++gbc.gridy;
        }
        gbc.gridx = 0;
        // Starting at -1 lets the first property, whose column 0 is not greater than gridx 0,
        // raise the row to 0.
        gbc.gridy = -1;
        gbc.gridwidth = 1;

        // symbol:column:description:value
        final String theCharProperties =
            "Any:0:Any atom:112:Q:1:heteroatom:113:"+
            "H+:0:total number of attached Hydrogens:257:H-:1:\":255:"+
            "v+:0:valence - sum of bond orders:257:v-:1:\":255:"+
            "X+:0:number of connections:257:X-:1:\":255:"+
            "R+:0:Ring count:257:R-:1:\":255:"+
            "r+:0:smallest ring size:257:r-:1:\":255:"+
            "A:0:Aliphatic:0:a:1:aromatic:1";

        StringTokenizer charProperties =
            new StringTokenizer(theCharProperties, ":");
        String lastProperty = null;
        // Each token group is consumed four tokens at a time, so the string must hold complete
        // groups.
        for ( int propertyNum = 0; charProperties.hasMoreTokens(); ++propertyNum ) {
            String elementSymbol = charProperties.nextToken();
            int gridx = charProperties.nextToken().charAt(0) - '0';
            String property = charProperties.nextToken();
            int value = Integer.parseInt(charProperties.nextToken());
            if (property.equals("\"")) {
                property = lastProperty;
            }

            Atom atom = new Atom(0);
            // Properties come in pairs, and the pair index picks the query: 0-1 set the atom code,
            // 2-3 "H", 4-5 "v", 6-7 "X", 8-9 "R", 10-11 "r", 12-13 "a". The string order must
            // match this.
            if (propertyNum < 2) {
                atom.setAtomCode(value);
            } else if (propertyNum < 4) {
                atom.setQueryProperty("H", value);
            } else if (propertyNum < 6) {
                atom.setQueryProperty("v", value);
            } else if (propertyNum < 8) {
                atom.setQueryProperty("X", value);
            } else if (propertyNum < 10) {
                atom.setQueryProperty("R", value);
            } else if (propertyNum < 12) {
                atom.setQueryProperty("r", value);
            } else {
                atom.setQueryProperty("a", value);
            }

            ElementButton b = new ElementButton(elementSymbol, true);

            String description = "Atom property:\n".concat(property);
            b.setDescription(description, description);
            Molecule m = new Molecule(null, atom);
            b.setQuery(m, null);


            elementButtons.addElement(b);
            propertyButtons.addElement(b);

            // Trace: "Any" at column 0 goes in row 0, "Q" at column 1 stays in row 0, and "H+" at
            // column 0 moves to row 1, giving two columns of seven rows.
            if (gridx <= gbc.gridx)
                ++gbc.gridy;
            gbc.gridx = gridx;

            // Unsupported properties stay in both Vectors but are not added to the frame.
            if ( queryHost.isSupported(m) ) {
                add(b);
                gbl.setConstraints(b, gbc);
            }

            lastProperty = property;
        }
        // action later changes this scale's font size to follow the menu.
        scale = new RangeScale(-0.1, 0.1, 0.2, 0.2);
        scale.setScale(1.0);
        scale.setFontSize(20.0);
        scale.setMargin(0.1);

        // The bond panel fills columns 4 to 13 of rows 0 to 2, the gap at the top of the table;
        // its 2 by 5 grid takes the ten entries below in reading order.
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.gridwidth = 10;
        Panel bondPanel = new Panel();
        bondPanel.setLayout(new GridLayout(2, 5));
        add(bondPanel);
        gbl.setConstraints(bondPanel, gbc);

        // Handed to every bond button's setQuery, unlike the atom buttons, which get null.
        RangeScale rs = new RangeScale(-0.6, 0.1, 1.2, 0.2);
        rs.setScale(0.5);
        rs.setFontSize(20.0);
        rs.setMargin(0.1);
        // description:three packed bond type fields:button label
        final String theBondProperties =
            "Aromatic bond [4]\n:4:0:0:Arom.:Wedge bond up\n"+
            ":1:1:0:Up:Any bond\n"+
            ":0:0:0:Any:Single or Aromatic\n"+
            ":6:0:0:1 or a.:Bond in ring\n"+
            ":1:0:1:Ring: :0:0:0: :Wedge bond down\n"+
            ":1:6:0:Down:Single or Double\n"+
            ":5:0:0:1 or 2:Double or Aromatic\n"+
            ":7:0:0:2 or a.:Bond in chain\n"+
            ":1:0:2:Chain";
        StringTokenizer bondProperties =
            new StringTokenizer(theBondProperties, ":");

        while (bondProperties.hasMoreTokens()) {
            String description = bondProperties.nextToken();
            int type = Integer.parseInt(bondProperties.nextToken());
            int stereo = Integer.parseInt(bondProperties.nextToken());
            int topology = Integer.parseInt(bondProperties.nextToken());

            // Packs the three fields into one code: type in bits 0-2, stereo in bits 3-5,
            // topology in bits 6-7. Higher bits of each field are dropped. "Ring" (1,0,1) gives
            // 1|0|64 = 65, and "Up" (1,1,0) gives 1|8 = 9.
            Molecule m = BondQueryFactory.createBondQuery((type&7)|
                                                    ((stereo&7)<<3)|
                                                    ((topology&3)<<6));
            String label = bondProperties.nextToken();

            ElementButton b;
            boolean enabled = queryHost.isSupported(m);
            // Blank or unsupported entries still get a styled placeholder so the grid keeps its
            // shape. They are not in bondButtons, so setInput and applyFonts never touch them.
            if (!" ".equals(description) && enabled) {
                bondButtons.addElement(b = new ElementButton(label,
                                                             true));
                b.setDescription(description, description);
                b.setQuery(m, rs);
            } else {
                b = new ElementButton("");
                b.setStyle(1);
            }

            bondPanel.add(b);
        }
        // Probes the host with sample atoms: index 0 for alias support, index 1 for SMARTS
        // support.
        boolean[] advanced = new boolean[2];
        Atom atom = new Atom(0);
        atom.setAlias("X");
        advanced[0] = queryHost.isSupported(new Molecule(null, atom));
        Atom smartsAtom = new Atom(6);
        smartsAtom.setSmarts("[]");
        advanced[1] = queryHost.isSupported(new Molecule(null, smartsAtom));

        gbc.gridheight = 1;
        if (advanced[0] || advanced[1]) {
            gbc.gridy = 9;
            gbc.gridx = 2;
            // The widths make the row end at column 19, like the table. With both supported, the
            // field spans 2-14, alias 15-16 and SMARTS 17-19. With SMARTS only, the field spans
            // 2-16 and SMARTS 17-19. With alias only, the field spans 2-17 and alias 18-19.
            gbc.gridwidth = (advanced[0] && advanced[1]) ? 13 :
                (advanced[1] ? 15 : 16);
            add(smartsField = new TextField());
            gbl.setConstraints(smartsField, gbc);

            gbc.fill = gbc.BOTH;
            gbc.anchor = gbc.CENTER;
            gbc.gridx = gbc.gridwidth + 2;
            final String names[] = {"Alias", "Atom alias\n", "SMARTS",
                                    "Atom property:\nSMARTS query string"};
            for (int i = 0; i < 2; ++i) {
                if (!advanced[i])
                    continue;

                ElementButton b = new ElementButton(names[2*i], true);
                String description = names[2*i+1];

                Atom advAtom = new Atom((i == 0) ? 0 : 6);
                if (i == 0) {
                    gbc.gridwidth = 2;
                    // The text is filled in later by applyTextQuery from the field's contents.
                    advAtom.setAlias("");
                    aliasButton = b;
                } else {
                    gbc.gridwidth = 3;
                    advAtom.setSmarts("");
                    smartsButton = b;
                    // Being in propertyButtons keeps the SMARTS button out of list editing in
                    // mouseUp; the alias button is excluded there by name.
                    propertyButtons.addElement(b);
                }

                listButtons.addElement(b);
                b.setDescription(description, description);
                Molecule m = new Molecule(null, advAtom);
                b.setQuery(m, null);

                add(b);
                gbl.setConstraints(b, gbc);

                gbc.gridx += gbc.gridwidth;
            }
        }
        // Both labels share row 10; mouseEnter and mouseUp fill them from button descriptions.
        gbc.gridx = 2;
        gbc.gridy = 10;
        gbc.gridwidth = 6;
        gbc.fill = gbc.BOTH;
        add(primaryLabel = new Label("None", Label.LEFT));
        gbl.setConstraints(primaryLabel, gbc);

        gbc.gridx = 8;
        gbc.gridwidth = 12;

        add(secondaryLabel = new Label("", Label.LEFT));
        gbl.setConstraints(secondaryLabel, gbc);

        MenuBar mb = new MenuBar();
        setMenuBar(mb);

        Menu fontMenu = new Menu("Font");
        mb.add(fontMenu);

        // Labels read 10, 12, 14, 18 and 24pt, with 12 checked and marked default to match the
        // fonts applied below.
        for (int i = 0; i < fontMenuItems.length; ++i) {
            String title = String.valueOf(fontSizes[i+1]).concat("pt");
            boolean checked = fontSizes[i+1] == 12;
            if (checked)
                title = title.concat(" (default)");
            fontMenu.add(fontMenuItems[i] = new CheckboxMenuItem(title));
            if (checked)
                fontMenuItems[i].setState(true);
        }
        // Must come last: it ends with pack, which sizes the window to everything added above.
        applyFonts(new Font("Helvetica", Font.PLAIN, 12),
                   new Font("Helvetica", Font.BOLD, 12),
                   new Font("Helvetica", Font.BOLD | Font.ITALIC, 10));
    }
    /**
     * Closing the window or releasing Escape asks the host to hide the table. When the text field
     * loses focus its text is applied without changing which button is selected. All other events
     * go to the superclass.
     */
    public final boolean handleEvent(Event event) {
        if (event.id == Event.WINDOW_DESTROY ||
            (event.id == Event.KEY_RELEASE && event.key == Event.ESCAPE)) {
            queryHost.setTableVisible(false);
        } else if (event.id == Event.LOST_FOCUS &&
                   event.target == smartsField) {
            applyTextQuery(null, false);
        } else {
            return super.handleEvent(event);
        }
        return true;
    }
    private final void deselectOthers(ElementButton except) {
        deselectOthers(this, except);
    }
    /**
     * Walks the children from last to first and recurses into Panels so the bond buttons inside
     * bondPanel are cleared too; null as except clears every button.
     */
    private final static void deselectOthers(Container owner, ElementButton except) {
        for (int i = owner.countComponents() - 1; i >= 0; --i) {
            Component comp = owner.getComponent(i);
            if (comp != except && comp instanceof ElementButton)
                ((ElementButton)comp).setSelected(false);
            else if (comp instanceof Panel)
                deselectOthers((Panel)comp, except);
        }
    }
    /**
     * Labels get labelFont, element and property buttons normalFont, and list, alias, SMARTS and
     * bond buttons italicFont. Each component is invalidated so the closing pack lays them out at
     * their new sizes.
     */
    private final void applyFonts(Font labelFont, Font normalFont,
                                  Font italicFont) {
        primaryLabel.setFont(labelFont);
        primaryLabel.invalidate();

        secondaryLabel.setFont(labelFont);
        secondaryLabel.invalidate();

        for (Enumeration e = listButtons.elements();
             e.hasMoreElements(); ) {
            Component comp = (Component)e.nextElement();
            comp.setFont(italicFont);
            comp.invalidate();
        }
        for (Enumeration e = elementButtons.elements();
             e.hasMoreElements(); ) {
            ElementButton b = (ElementButton)e.nextElement();
            b.setFont(normalFont);
            b.invalidate();
        }
        for (Enumeration e = bondButtons.elements();
             e.hasMoreElements(); ) {
            ElementButton b = (ElementButton)e.nextElement();
            b.setFont(italicFont);
            b.invalidate();
        }
        getMenuBar().setFont(labelFont);
        pack();
    }
    /**
     * Returns false in every case, so the event is never reported as handled here.
     */
    public final boolean mouseUp(Event event, int x, int y) {
        if (!(event.target instanceof ElementButton))
            return false;
        final ElementButton b = (ElementButton)event.target;
        Molecule m = b.getQuery();

        // While either list button is selected, element clicks edit that list instead of replacing
        // the query.
        boolean listEditing = inclusiveListButton.isSelected() ||
                          exclusiveListButton.isSelected();

        if ((b == smartsButton || b == aliasButton) &&
             b.isSelected()) {
            applyTextQuery(b, true);
        } else if (listEditing && b != inclusiveListButton &&
                   b != exclusiveListButton &&
                   b != aliasButton &&
                   !propertyButtons.contains(b) &&
                   !bondButtons.contains(b)) {
            boolean inclusiveMode = inclusiveListButton.isSelected();
            Molecule listContainer = inclusiveMode ?
                inclusiveListButton.getQuery() : exclusiveListButton.getQuery();
            Vector numbers = inclusiveMode ? inclusiveNumbers :
                exclusiveNumbers;

            int elementNumber = m.getAtom(0).getAtno();
            Integer inumber = new Integer(elementNumber);

            // Sorted insertion. With [6, 8], clicking 7 inserts before 8 and leaves ielement at 8,
            // so it is not appended again. Clicking 9 ends the loop with ielement 8 and appends
            // it. On an empty list ielement stays -1, so any number is appended. A number already
            // present is neither inserted nor appended.
            if ( b.isSelected() ) {
                int ielement = -1;
                for ( int i = 0; i < numbers.size(); ++i ) {
                    ielement = ((Integer)numbers.elementAt(i)).intValue();
                    if ( elementNumber < ielement ) {
                        numbers.insertElementAt(inumber, i);
                        break;
                    }
                }
                if ( elementNumber > ielement ) {
                    numbers.addElement(inumber);
                }
            } else {
                // A deselected button removes its number, if present.
                numbers.removeElement(inumber);
            }
            int a[] = new int[numbers.size()];
            for ( int i = 0; i < a.length; ++i ) {
                a[i] = ((Integer)numbers.elementAt(i)).intValue();
            }

            // The list molecule becomes the current query, so the host receives the whole list
            // rather than the clicked element.
            listContainer.getAtom(0).setList(a);

            m = listContainer;
        } else {
            // Radio behaviour: every other button is cleared. When a list button is chosen, or the
            // any-atom button is selected, elements found in the chosen query's list are
            // reselected so the table shows the list members.
            deselectOthers(this, b);
            if (b.isSelected() && (b == inclusiveListButton ||
                           b == exclusiveListButton || anyAtomButton.isSelected())) {
                int[] a = m.getAtom(0).getList();
                if (a != null) {
                    for (int i = 0; i < a.length; ++i) {
                        for (int j = 0; j < elementButtons.size(); ++j) {
                            ElementButton e = (ElementButton)elementButtons.
                                elementAt(j);
                            Molecule em = e.getQuery();
                            if (em != null && em.hasAtom() &&
                                em.getAtom(0).getAtno() == a[i])
                                e.setSelected(true);
                        }
                    }
                }
            }
        }
        currentQuery = m;

        // The reduced form can be null, for example an empty list, and then nothing is sent to the
        // host.
        Molecule query = getCurrentQuery();
        if (query != null)
            queryHost.applyQuery(query, false, false, true);

        // Shows the clicked button's description in the same two-label split as mouseEnter.
        String description = b.getDescription();
        int index = description.indexOf('\n');
        primaryLabel.setText(description.substring(0, index));
        secondaryLabel.setText(description.substring(index+1));

        return false;
    }
    /**
     * Copies the trimmed field text into the alias or SMARTS atom and sends that query when its
     * button is selected. With no button given, text starting with "[" goes to SMARTS, so "[C;R]"
     * picks the SMARTS button and other text picks alias; if the chosen button is absent, the
     * other one is used. radioClick also clears the other buttons and the host's selection.
     */
    private void applyTextQuery(ElementButton b, boolean radioClick) {
        String query = smartsField.getText().trim();
        if (radioClick) {
            deselectOthers(this, b);
            queryHost.setSelection(null);
        }
        if (b == null) {
            b = query.startsWith("[") ? smartsButton : aliasButton;
            if (b == null)
                b = (smartsButton == null) ? aliasButton : smartsButton;
            if (radioClick)
                b.setSelected(true);
        }
        Atom a = b.getQuery().getAtom(0);
        if (b == smartsButton) {
            a.setSmarts(query);
        } else {
            a.setAlias(query);
        }
        // Writes the trimmed text back so the field shows exactly what was stored.
        smartsField.setText(query);

        if (b.isSelected()) {
            currentQuery = b.getQuery();
            queryHost.applyQuery(currentQuery, false, false, true);
        }
    }
    /**
     * Makes the font items behave as radio items: all are unchecked and the chosen one checked.
     * Returns true for every action.
     */
    public boolean action(Event event, Object what) {
        Object eventTarget = event.target;
        for (int i = 0; i < fontMenuItems.length; ++i) {
            if (eventTarget != fontMenuItems[i])
                continue;
            for (int j = 0; j < fontMenuItems.length; ++j)
                fontMenuItems[j].setState(false);
            ((CheckboxMenuItem)eventTarget).setState(true);

            int selectedSize = fontSizes[i+1];

            // The factor keeps the initial ratio: 12pt gives 20.0, the size buildLayout set.
            scale.setFontSize(selectedSize*(100/60.0));
            applyFonts(new Font("Helvetica", Font.PLAIN, selectedSize),
                       new Font("Helvetica", Font.BOLD, selectedSize),
                       new Font("Helvetica", Font.BOLD | Font.ITALIC, fontSizes[i]));
        }
        return true;
    }
    /**
     * Hovering a button previews its description in the two labels without selecting it.
     */
    public final boolean mouseEnter(Event event, int x, int y) {
        if (event.target instanceof ElementButton) {
            String description = ((ElementButton)event.target).getDescription();
            int index = description.indexOf('\n');
            primaryLabel.setText(description.substring(0, index));
            secondaryLabel.setText(description.substring(index + 1));
        }
        return true;
    }
    /**
     * Reduces list queries before they reach the host. A list with no members gives null. An
     * inclusive list with one member, such as [8], becomes a plain atom of that element. An
     * exclusive list of one stays a list, and every other query is returned as stored.
     */
    public final Molecule getCurrentQuery() {

        Molecule result = currentQuery;
        if (result != null && result.hasAtom()) {
            Atom a = result.getAtom(0);
            int elementNumber = a.getAtno();
            if (elementNumber == 110 || elementNumber == 4206) {
                int[] atomList = a.getList();
                if ( atomList == null || atomList.length == 0 ) {
                    result = null;
                } else
                if ( atomList.length == 1 && a.getAtno() == 110 ) {
                    result = new Molecule(null, new Atom(atomList[0]));
                }
            }
        }
        return result;
    }
}
