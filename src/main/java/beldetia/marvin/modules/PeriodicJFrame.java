/*
 * Shows a periodic table window whose buttons each carry a one-atom or one-bond query Molecule,
 * and sends the chosen query to a QueryController. A caller first passes setInput a one-element
 * Vector holding the controller, which then builds every button and disables or hides those the
 * controller rejects. Mouse releases on buttons update the shared highlight state and
 * currentQuery. While an atom-list button is highlighted, element clicks instead edit the sorted
 * number list stored on that button's atom. The text field fills the alias or SMARTS button's
 * atom, and the font menu resizes all buttons and repacks the frame.
 */
package beldetia.marvin.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;

import unnamed.AtomProperty;
import unnamed.EventReceiver;
import unnamed.Atom;
import unnamed.BondQueryFactory;
import unnamed.QueryController;
import unnamed.QueryButton;
import unnamed.Molecule;
import unnamed.RangeScale;

/**
 *  Periodic table window for picking atom, atom property, list and bond queries.
 */
public class PeriodicJFrame extends JFrame implements EventReceiver, ActionListener, MouseListener, FocusListener, KeyListener {

    /**
     * Every button's molecule is checked against this controller, so it must be set through
     * setInput before buildLayout runs.
     */
    private QueryController controller;
    /**
     * Element buttons in atom-number order, followed by the property buttons; setInput searches it
     * for a matching atom query and applyFonts gives all of them the large font.
     */
    private Vector atomButtons = new Vector();
    private Vector labelButtons = new Vector();
    private QueryButton inclusiveListButton;
    private QueryButton exclusiveListButton;
    /**
     * Atom numbers picked for the inclusive list atom, kept in ascending order by mouseReleased
     * and copied into that atom with setList after each change.
     */
    Vector inclusiveList = new Vector();
    /**
     * Same as inclusiveList, for the exclusive list button.
     */
    Vector exclusiveList = new Vector();
    private JTextField aliasField;
    private QueryButton aliasButton;
    private QueryButton smartsButton;
    private RangeScale zoomTransform;
    private JLabel nameLabel;
    private JLabel infoLabel;
    private Vector propertyButtons = new Vector();
    private Vector bondButtons = new Vector();
    private Molecule currentQuery;
    /**
     * Item i is labelled with fontSizes[i+1], so the five items offer 10 to 24 pt, and
     * fontSizes[i] becomes the matching smaller font.
     */
    private JCheckBoxMenuItem[] fontMenuItems = new JCheckBoxMenuItem[5];
    private static int fontSizes[] =  {8, 10, 12, 14, 18, 24 };

    /**
     *  setInput() from EventReceiver interface.
     *  null or "releaseAll" clears the selection, an empty Vector receives the
     *  current query, a Vector with one element supplies the controller and builds
     *  the table, and a Molecule selects the button holding the same query.
     *
     *  @param  o an instruction Object
     *  @return an Object
     */
    public Object setInput(Object o) {

        // null and "releaseAll" both unhighlight every button.
        if (o == null)
            clearSelectionIn(getContentPane(), null);
        else if (o instanceof Vector) {
            Vector v = (Vector) o;
            switch (v.size()) {
                case 0: {
                    // The caller's empty Vector works as an out parameter: it comes back holding
                    // getCurrentQuery(), which may be null.
                    v.addElement(getCurrentQuery());
                    break;
                }
                case 1: {
                    // Must arrive before any Molecule input, since that branch calls
                    // controller.accepts.
                    controller = (QueryController)v.elements().nextElement();
                    buildLayout();
                    break;
                }
            }
        }
        else if (o instanceof String) {
            String msg = (String)o;
            if (msg.equals("releaseAll"))
                clearSelectionIn(getContentPane(), null);
        }
        else if (o instanceof Molecule) {
            Molecule mol = (Molecule)o;
            // A rejected molecule leaves the current highlights unchanged.
            if (!controller.accepts(mol))
                return null;

            // Atom queries match on both atom number and query kind, and atomButtons also holds
            // the property buttons (atom 0), so those can match too.
            if (mol.isAtomQuery()) {
                Atom atom = mol.getAtom(0);

                for (int i=0; i<atomButtons.size(); i++) {
                    QueryButton b = (QueryButton) atomButtons.elementAt(i);
                    Atom atom1 = b.getMolecule().getAtom(0);
                    if (atom.getAtno()==atom1.getAtno()) {
                        if (atom.getQueryKind()==atom1.getQueryKind() ) {
                            clearSelectionIn(getContentPane(), b);
                            b.setHighlighted(true);
                            return null;
                        }
                    }
                }
            } else if (mol.isBondQuery()) {
		AtomProperty p = mol.getBond(0);
                for (int i=0; i<bondButtons.size(); i++) {
                    QueryButton b = (QueryButton) bondButtons.elementAt(i);
                    AtomProperty p1 = b.getMolecule().getBond(0);
		    // Bond queries match only on the packed flags built in buildLayout.
		    if(p.getFlags()==p1.getFlags()) {
			clearSelectionIn(getContentPane(), b);
			b.setHighlighted(true);
			return null;
		    }
                }
            }
            // Not in the list
            clearSelectionIn(getContentPane(), null);
        }
        return null;
    }

    /**
     *  Function to initialize and build up the table.
     */
    public void buildLayout() {
        setTitle("Periodic Table of Elements");
        JMenuBar menubar=new JMenuBar();
        setJMenuBar(menubar);
        JMenu fontMenu=new JMenu("Font");
        menubar.add(fontMenu);
        for (int i = 0; i < fontMenuItems.length; i++) {
            String label=String.valueOf(fontSizes[i+1])+"pt";
            // Only the 12 pt item starts checked, matching the fonts applied at the end of
            // buildLayout.
            boolean selected=fontSizes[i+1] == 12;
            if (selected)
                label += " (default)";
            fontMenu.add(fontMenuItems[i]=
                    new JCheckBoxMenuItem(label));
            fontMenuItems[i].addActionListener(this);
            if (selected)
                fontMenuItems[i].setSelected(true);
        }

        Container contentPane  = getContentPane();
        GridBagLayout grid     = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        contentPane.setLayout(grid);
        // We add all elements to the content pane.

        // Atom buttons 'a-z' chars designate a column index while digit designate a row index
        String labels = "0ar1abmnopqr2abmnopqr3abcdefghijklmnopqr4abcdefghijklmnopqr5abc7defghijklmnopq5defghijklmnopqr6abc8defghijklmnopq6de00000";
        int p = 0;

        gbc.fill = GridBagConstraints.BOTH;
        for (int i = 1; i < 110; i++) {

            char t = labels.charAt(p);
            // A digit moves to a new row and the next character is read as the column; if that
            // character is also a digit, this element number gets no button and that digit is read
            // as a row on the next pass.
            if ( t >= '0' && t <= '9') {
                gbc.gridy = t-'0';
				p++;
                t = labels.charAt(p);
            }
            if ( t >= '0' && t <= '9') {
                continue;
            }
            // Columns start at 2 because columns 0 and 1 hold the property buttons.
            gbc.gridx = t-'a'+2;

			Atom at = new Atom(i);
            int en = Atom.electronegativity(i);

			StringBuffer b = new StringBuffer();
			// Numbers up to 105 are padded so the names line up: 7 gets three spaces, 42 two, 105
			// one; higher numbers show only the name.
			if ( i <= 105 ) {
                b.append( String.valueOf(i));
				b.append( i < 10 ? "   " : (i<100 ? "  " : " ") );
			}
			b.append(Atom.elementName(i)).append('\n');
			// Electronegativity comes in tenths, so 25 prints as "2.5"; 0 means nothing is shown.
			if (en != 0) {
                b.append("electroneg: ");
				b.append(String.valueOf(en/10)).append('.').append(String.valueOf(en%10));
			}

			int ns = Atom.oxidationStateCount(i);
			if ( ns != 0 ) {
                if (en != 0)
					b.append(", ");
                // States print comma-joined, for example "ox.states: 2,4"; a single state uses the
                // singular label.
                b.append( ns == 1 ? "ox.state: " : "ox.states: ");
				for (int k = 0; k<ns; k++) {
                    int n = Atom.oxidationState(i, k);
					if ( k > 0 )
						b.append(',');
					b.append(String.valueOf(n));
				}
			}
			// The text before the first newline goes to nameLabel and the rest to infoLabel on
			// hover or release, so each tip given to a listened button needs a newline.
			String tip = b.toString();
            Molecule mol=new Molecule(null, at);
            QueryButton a=new QueryButton(Atom.symbol(i), true);
			a.setInfo(tip, tip);
            a.setMolecule(mol, null);
            // Rejected element buttons stay in the grid, disabled and without a listener.
            boolean accepted=controller.accepts(mol);
            if(accepted)
				a.addMouseListener(this);
            a.setEnabled(accepted);
            grid.setConstraints(a, gbc);
            contentPane.add(a);
            atomButtons.addElement(a);
            p++;

        }

        // List buttons sit from row 7 down, three columns wide; the row advances only for accepted
        // ones.
        gbc.gridy=7;
        gbc.gridx=0;
        gbc.gridwidth=3;
        for (int i=0; i<2; i++) {
            int listID;
            String tip;
            QueryButton a;
            if (i==0) {
                // getCurrentQuery recognises list atoms by these same numbers, 110 and 4206.
                listID=110;
                tip="Inclusive list\n";
                inclusiveListButton = a =  new QueryButton("Atom list", true);
            } else {
                listID=4206;
                tip="Exclusive list\n";
                exclusiveListButton = a =  new QueryButton("NOT list", true);
            }
            labelButtons.addElement(a);
            a.setInfo(tip, tip);
            Molecule mol=new Molecule(null, new Atom(listID));
            a.setMolecule(mol, null);
			boolean accepted = controller.accepts(mol);
			// Rejected list buttons are still created, so mouseReleased can read their highlight
			// state, but they are never shown.
			if (accepted) {
                contentPane.add(a);
                grid.setConstraints(a, gbc);
                gbc.gridy++;
                a.addMouseListener(this);
            }
        }

		// property buttons
        gbc.gridx=1;
        // Starts at -1 because the first entry's column 0 is not greater than gridx 1, which moves
        // it to row 0.
        gbc.gridy=-1;
        gbc.gridwidth=1;
        // Tokens come in fours: symbol, column digit, description and value; a description that is
        // a lone quote mark reuses the previous one.
        StringTokenizer tk = new StringTokenizer(
            "Any:0:Any atom:112" +
            ":Q:1:heteroatom:113" +

            ":H+:0:total number of attached Hydrogens:257" +
            ":H-:1:\":255" +

            ":v+:0:valence - sum of bond orders:257" +
            ":v-:1:\":255" +

            ":X+:0:number of connections:257" +
            ":X-:1:\":255" +

			":R+:0:Ring count:257" +
			":R-:1:\":255" +

			":r+:0:smallest ring size:257" +
			":r-:1:\":255" +

            ":A:0:Aliphatic:0" +
            ":a:1:aromatic:1",

			":");
        int pos=0;
		String lastProperty = null;
        while (tk.hasMoreTokens()) {
            String symbol=tk.nextToken();
            // The column is one digit character.
            int x=tk.nextToken().charAt(0)-'0';
			String property = tk.nextToken();
            int value=Integer.parseInt(tk.nextToken());
			if (property.equals("\"") ) {
				property = lastProperty;
            }

            Atom at=new Atom(0);
            // pos counts entries: the first two set a query type, then each pair sets the H, v, X,
            // R and r properties in turn, and the rest set the "a" property.
            if (pos<2) {
                at.setQueryType(value);
            } else if (pos<4){
                at.setQueryProperty("H", value);
            } else if (pos<6){
                at.setQueryProperty("v", value);
            } else if (pos<8){
                at.setQueryProperty("X", value);
            } else if (pos<10){
                at.setQueryProperty("R", value);
            } else if (pos<12){
                at.setQueryProperty("r", value);
            } else {
                at.setQueryProperty("a", value);
            }

            QueryButton a = new QueryButton(symbol, true);
			String tip = "Atom property:\n" + property;
			a.setInfo(tip, tip);
            Molecule mol = new Molecule(null, at);
            a.setMolecule(mol, null);
            // Property buttons join atomButtons for fonts and setInput matching even when
            // rejected and not added to the pane.
            atomButtons.addElement(a);
            propertyButtons.addElement(a);

			// A column at or left of the previous one starts a new row, so each "+" and "-" pair
			// shares a row in columns 0 and 1.
			if ( x <= gbc.gridx ) {
				gbc.gridy++;
			}
			gbc.gridx = x;

			boolean accepted = controller.accepts(mol);
            if(accepted) {
				a.addMouseListener(this);
                contentPane.add(a);
                grid.setConstraints(a, gbc);
            }
			lastProperty =property;
            pos++;
		}

        zoomTransform = new RangeScale(-0.1, 0.1, 0.2, 0.2);
        zoomTransform.setScale(1);
        zoomTransform.setFontSize(20.0);
		zoomTransform.setMargin(0.1);

        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridheight = 3;
        gbc.gridwidth = 10;
        // Bond buttons fill a 2 by 5 grid spanning columns 4 to 13 over rows 0 to 2.
        JPanel bondPanel = new JPanel();
        bondPanel.setLayout(new GridLayout(2,5));
        contentPane.add(bondPanel);
        grid.setConstraints(bondPanel, gbc);

        RangeScale smCoord = new RangeScale(-0.6, 0.1, 1.2, 0.2);
        smCoord.setScale(0.5);
        smCoord.setFontSize(20.0);
		smCoord.setMargin(0.1);

        // Entries are five tokens: tip, three numbers and label; each tip's newline is part of the
        // token, and the entry with tip " " is a blank filler that keeps the ten cells in order.
        tk = new StringTokenizer(
            "Aromatic bond [4]\n" +
            ":4:0:0:Arom.:Wedge bond up\n" +
            ":1:1:0:Up:Any bond\n" +
            ":0:0:0:Any:Single or Aromatic\n" +
            ":6:0:0:1 or a.:Bond in ring\n" +
            ":1:0:1:Ring: :0:0:0: :Wedge bond down\n" +
            ":1:6:0:Down:Single or Double\n" +
            ":5:0:0:1 or 2:Double or Aromatic\n" +
            ":7:0:0:2 or a.:Bond in chain\n" +
            ":1:0:2:Chain",
			":");
        while (tk.hasMoreTokens()) {
            String tip=tk.nextToken();
            // The three numbers pack into bits 0-2, 3-5 and 6-7; "Up" (1,1,0) gives 1|8 = 9 and
            // "Chain" (1,0,2) gives 1|128 = 129.
            int flags = (Integer.parseInt(tk.nextToken()) & 7)
                | ((Integer.parseInt(tk.nextToken()) &7) << 3)
                | ((Integer.parseInt(tk.nextToken()) &3) << 6);
            String label=tk.nextToken();
            Molecule amol = BondQueryFactory.createBondQuery(flags);
            QueryButton b;

            boolean accepted = controller.accepts(amol);
            // A rejected bond query also becomes an empty button, so the grid keeps its shape
            // without offering that query.
            if(!" ".equals(tip) && accepted) {
                b = new QueryButton(label, true);
                bondButtons.addElement(b);
				b.setInfo(tip, tip);
                b.setMolecule(amol, smCoord);
                b.addMouseListener(this);
            } else {
                b = new QueryButton("");
                b.setTextAlignment(1);
            }
            bondPanel.add(b);
        }

        // Whether alias and SMARTS queries are accepted
		boolean[] advanced = new boolean[2];
		Atom at = new Atom(0);
		at.setAlias("X");
		Molecule mol = new Molecule(null, at);
		advanced[0] = controller.accepts(mol);
        at = new Atom(6);
		at.setSmarts("[]");
		mol = new Molecule(null, at);
		advanced[1] = controller.accepts(mol);

		gbc.gridheight = 1;
		if (advanced[0] || advanced[1] ) {
			gbc.gridy = 9;
			gbc.gridx = 2;
			// The widths make the row end at column 20 in each case: 2+13+2+3 with both buttons,
			// 2+15+3 with SMARTS only, 2+16+2 with alias only.
			gbc.gridwidth = advanced[0] && advanced[1] ? 13 : (advanced[1] ? 15 : 16);
			contentPane.add(aliasField = new JTextField());
			aliasField.addFocusListener(this);
			aliasField.addActionListener(this);
			grid.setConstraints(aliasField, gbc);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.gridx = gbc.gridwidth + 2;

			String [] names = new String [] {"Alias", "Atom alias\n", "SMARTS", "Atom property:\nSMARTS query string"};
			for (int i = 0; i < 2; i++) {
				if ( advanced[i] ) {
					QueryButton a = new QueryButton(names[i*2], true);
					String tip = names[i*2+1];
					// Alias uses atom 0 and SMARTS atom 6, the same atoms as the probes above.
					at = new Atom(i*6);
					if ( i == 0 ) {
						gbc.gridwidth = 2;
						at.setAlias("");
						aliasButton = a;
					} else {
						gbc.gridwidth = 3;
						at.setSmarts("");
						smartsButton = a;
						// Putting SMARTS in propertyButtons keeps list mode in mouseReleased from
						// treating it as an element.
						propertyButtons.addElement(a);
					}
					labelButtons.addElement(a);
					a.setInfo(tip, tip);
					a.setMolecule( new Molecule(null, at), null);
					a.addMouseListener(this);
					contentPane.add(a);
					grid.setConstraints(a, gbc);
					gbc.gridx += gbc.gridwidth;
				}
			}
		}

        gbc.gridx = 2;
        gbc.gridy = 10;
        gbc.gridwidth = 6;
        gbc.fill = GridBagConstraints.BOTH;
        contentPane.add(nameLabel = new JLabel("None", JLabel.LEFT));
        grid.setConstraints(nameLabel, gbc);
        // infoLabel spans columns 8 to 19, ending where the alias row does.
        gbc.gridx = 8;
        gbc.gridwidth = 12;
        contentPane.add(infoLabel = new JLabel("", JLabel.LEFT));
        grid.setConstraints(infoLabel, gbc);

        // These match the 12 pt item checked above: 12 pt for labels and atoms, 10 pt for the
        // smaller buttons.
        applyFonts(new Font("Helvetica", Font.PLAIN, 12),
                            new Font("Helvetica", Font.BOLD, 12),
                            new Font("Helvetica", Font.BOLD | Font.ITALIC, 10));
		// Needed so Escape reaches keyReleased.
		addKeyListener(this);
    }

    public void focusGained(FocusEvent e) {
	}

    /**
     * Leaving the field stores its text on the alias or SMARTS atom without changing highlights;
     * the query is sent only if that button is already highlighted.
     */
    public final void focusLost(FocusEvent e) {
		if ( e.getSource() == aliasField ) {
			updateAliasField(null, false);
		}
	}

    public final void clearSelectionExcept(QueryButton a) {
        clearSelectionIn(getContentPane(), a);
    }

    /**
     * Unhighlights every QueryButton in c except a, descending into JPanels such as the bond
     * panel; a null a clears all.
     */
    private static final void clearSelectionIn(Container c, QueryButton a) {
        for (int i=c.getComponentCount()-1; i>=0; i--) {
			Component t = c.getComponent(i);
            if(t!=a && t instanceof QueryButton)
                ((QueryButton)t).setHighlighted(false);
            else if (t instanceof JPanel)
                clearSelectionIn((JPanel)t, a);
        }
    }

    /**
     * Label and bond buttons get smallFont and atomButtons (elements and properties) bigFont; pack
     * then resizes the frame to the new preferred sizes.
     */
    private final void applyFonts(Font menuFont, Font bigFont, Font smallFont) {
        nameLabel.setFont(menuFont);
		nameLabel.invalidate();
        infoLabel.setFont(menuFont);
		infoLabel.invalidate();
        Enumeration en;
        en=labelButtons.elements();
        while(en.hasMoreElements()) {
			Component c = (Component) en.nextElement();
            c.setFont(smallFont);
			c.invalidate();
        }
        en=atomButtons.elements();
        while(en.hasMoreElements()) {
			QueryButton ab = (QueryButton) en.nextElement();
            ab.setFont(bigFont);
			ab.invalidate();
        }
        en=bondButtons.elements();
        while(en.hasMoreElements()) {
			QueryButton ab = (QueryButton) en.nextElement();
            ab.setFont(smallFont);
			ab.invalidate();
        }
		getJMenuBar().setFont(menuFont);
        pack();
    }

    /////////////////////////////////////////////////////////////
    // --------------------------------- MouseListener interface
    /////////////////////////////////////////////////////////////

    public void mouseExited(MouseEvent evt) {}

    public void mouseClicked(MouseEvent evt) {}

    public void mousePressed(MouseEvent evt) {}

    /**
     * Three branches: a highlighted alias or SMARTS button takes the field text, an element click
     * in list mode edits the list, and anything else is a single selection.
     */
    public final void mouseReleased(MouseEvent evt) {
        Object c = evt.getSource();
        if (!(c instanceof QueryButton))
            return;
        QueryButton buttonSource = (QueryButton) c;
        Molecule mol = buttonSource.getMolecule();
		// Both list buttons are created in buildLayout even when not shown, so these reads need no
		// null check.
		boolean listAction =  ( inclusiveListButton.isHighlighted() || exclusiveListButton.isHighlighted());

		if ( ( buttonSource == smartsButton || buttonSource == aliasButton ) && buttonSource.isHighlighted() ) {
			updateAliasField(buttonSource, true);
		} else  if  (listAction && buttonSource!=inclusiveListButton && buttonSource!=exclusiveListButton && buttonSource != aliasButton &&
					( ! propertyButtons.contains(buttonSource)) && ( ! bondButtons.contains(buttonSource)) ) {

			// Reached only for element buttons; list, alias, property and bond buttons fall
			// through to single selection.
			boolean inclusiveList = inclusiveListButton.isHighlighted();
			Molecule listMol = inclusiveList ?  inclusiveListButton.getMolecule() : exclusiveListButton.getMolecule();
			Vector list = inclusiveList ? this.inclusiveList : exclusiveList;

			int atomNo = mol.getAtom(0).getAtno();
			Integer atomNoOb = new Integer(atomNo);

			// Insertion keeps the list ascending: with [6,8], clicking 7 inserts at index 1;
			// clicking 9 finds no larger entry, so prevAtomNo ends as 8 and 9 is appended; an
			// empty list leaves -1, so the first number is appended.
			if (buttonSource.isHighlighted()) {
				int prevAtomNo = -1;
                for (int i=0; i< list.size(); i++) {
                    prevAtomNo = ((Integer) list.elementAt(i)).intValue();
                    if (atomNo < prevAtomNo) {
                        list.insertElementAt(atomNoOb, i);
						break;
                    }
                }
				if ( atomNo > prevAtomNo )
					list.addElement(atomNoOb);
			} else {
				// removeElement compares Integer values, so the first entry equal to atomNo is
				// removed.
				list.removeElement(atomNoOb);
			}

			// Making the list
            int[] nos = new int[list.size()];
			for (int i=0; i<nos.length; i++) {
                nos[i] = ((Integer) list.elementAt(i)).intValue();
            }
			listMol.getAtom(0).setList(nos);
			// The list molecule, not the clicked element, becomes the current query.
			mol = listMol;
        } else {
			// Reselecting a list button also re-highlights the element buttons whose numbers its
			// atom already lists.
			clearSelectionIn(getContentPane(), buttonSource);
            if (buttonSource.isHighlighted() && (buttonSource==inclusiveListButton || buttonSource==exclusiveListButton)) {
				int[] no = mol.getAtom(0).getList();
				if ( no != null ) {
					for (int i=0; i<no.length; i++) {
						for (int j=0; j < atomButtons.size(); j++) {
							QueryButton actB = (QueryButton) atomButtons.elementAt(j);
							Molecule actMol =  actB.getMolecule();
							if (actMol != null && actMol.isAtomQuery() &&  actMol.getAtom(0).getAtno() == no[i] ) {
								actB.setHighlighted(true);
							}
						}
					}
				}
            }
        }

        currentQuery=mol;

        // Update the currentQuery and update the query
        if ((mol=getCurrentQuery())!=null)
            controller.setQuery(mol, false, false, true, true);

        // For the inclusive list button, whose tip is "Inclusive list\n", nameLabel shows
        // "Inclusive list" and infoLabel becomes empty.
        String info = buttonSource.getInfo();
        int ei = info.indexOf('\n');
        nameLabel.setText(info.substring(0, ei));
        infoLabel.setText(info.substring(ei+1));
    }

	/**
	 * With aB null the target comes from the text: a leading "[" picks SMARTS, otherwise alias,
	 * falling back to whichever button exists; clear also unhighlights others and calls
	 * controller.select(null).
	 */
	private void updateAliasField(QueryButton aB, boolean clear) {
		String fn = aliasField.getText().trim();
		if ( clear ) {
			clearSelectionIn(getContentPane(), aB);
			controller.select(null);
		}
		if ( aB == null ) {
			aB = fn.startsWith("[") ? smartsButton : aliasButton;
			if ( aB == null )
				aB = smartsButton == null ?  aliasButton : smartsButton;
			if ( clear )
				aB.setHighlighted(true);
		}

		// The text is stored on the button's own atom, so it stays there until edited again, even
		// while not highlighted.
		Atom at = aB.getMolecule().getAtom(0);
		if ( aB == smartsButton )
			at.setSmarts(fn);
		else
			at.setAlias(fn);

		// Writes the trimmed text back into the field.
		aliasField.setText(fn);
		if ( aB.isHighlighted() ) {
			currentQuery =aB.getMolecule();
			controller.setQuery(currentQuery, false, false, true, true);
		}
	}

    /////////////////////////////////////////////////////////////
    // ------------------------------- ActionListener   interface
    /////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent evt) {
        Object source=evt.getSource();
		// Unlike focus loss, Enter also selects the button chosen from the text and sends its
		// query.
		if ( source == aliasField ) {
			updateAliasField(null, true);
		}
        for (int i=0; i<fontMenuItems.length; i++) {
    	    if (source==fontMenuItems[i]) {
                for (int j=0; j< fontMenuItems.length; j++)
                    fontMenuItems[j].setSelected(false);
                ((JCheckBoxMenuItem)source).setSelected(true);
                // Example: the 14 pt item (i=2) gives atoms 14 pt, small buttons 12 pt, and
                // zoomTransform 14*100/60, about 23.3.
                int atomFsize=fontSizes[i+1];
                zoomTransform.setFontSize(atomFsize*(100/60.0));
		        applyFonts(new Font("Helvetica", Font.PLAIN, atomFsize),
                                    new Font("Helvetica", Font.BOLD, atomFsize),
                                    new Font("Helvetica", Font.BOLD | Font.ITALIC, fontSizes[i]));
            }
        }
    }

    /**
     * Hovering shows a button's info as a release does, without changing the highlights.
     */
    public final void mouseEntered(MouseEvent evt) {
		Object c = evt.getSource();
		if(c instanceof QueryButton) {
		String info = ((QueryButton)c).getInfo();
		int ei = info.indexOf('\n');
		nameLabel.setText(info.substring(0, ei));
		infoLabel.setText(info.substring(ei+1));
		}
	}

    /**
     *  getCurrentQuery: Return the current query.
     */
    public final Molecule getCurrentQuery() {
        // Normalises list queries: a list atom (110 or 4206) with no numbers gives null, so
        // nothing is sent; an inclusive list of one number, say [6], becomes a plain atom 6 query;
        // exclusive lists stay lists.
        Molecule m=currentQuery;
        if(!(m==null || !m.isAtomQuery())) {
            Atom a=m.getAtom(0);
            int i=a.getAtno();
            if(i==110||i==4206) {
                int[] nos=a.getList();
                if(nos==null || nos.length==0) {
                    m=null;
                } else if (nos.length==1 && a.getAtno()==110) {
                    a=new Atom(nos[0]);
                    m=new Molecule(null, a);
                }
            }
        }
        return m;
    }

    public void keyPressed(KeyEvent e) {
    }
    public void keyReleased(KeyEvent e) {
		int k = e.getKeyCode();
        // Escape toggles the controller state
        if ( k == KeyEvent.VK_ESCAPE ) {
            // Escape flips the active flag. Locking the controller makes the read
            // and write one step against other code that locks it.
            synchronized(controller) {
                controller.setActive(!controller.isActive());
            }
        }

    }
    public void keyTyped(KeyEvent e) {
    }
}
