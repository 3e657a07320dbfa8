package unnamed;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The AWT sketcher: one molecule (a viewer cell's own) in a window of its own. Clicking an atom
 * or bond selects it (shift adds or removes), and the periodic table's queries go to the
 * selection; a query sent while nothing is selected goes to the next atom or bond clicked.
 */
public class QueryHost extends Applet implements EditorController, ActionListener {
  protected Molecule molecule;
  protected Frame window;
  protected Frame table;
  protected ElementButton anyAtomButton;
  protected URL helpURL;
  /** The last format of the source window. */
  private String format = "mol";
  /** The selected atoms and bonds. */
  private Vector selection = new Vector();
  /** The windows shown for this sketcher, disposed with it. */
  protected Vector windows = new Vector();
  private Molecule pending;
  /** The viewer and its cell whose molecule this is. */
  private View view;
  private int cell;
  private Applet owner, viewer;
  private RangeScale renderer = new RangeScale();
  private int left, top;

  /**
   * The sketcher of a viewer's cell, which shows the changes; the cell's molecule comes with
   * setMolecule.
   */
  public QueryHost(MolContainer container, int cell) {
    view = (View) container;
    this.cell = cell;
  }

  /**
   * The applet whose parameters are read until null is set; the last one given stays the
   * applet of the About links and Help.
   */
  public void setOwner(Applet a) {
    owner = a;
    if (a != null)
      viewer = a;
  }

  public String getParameter(String name) {
    return (owner != null) ? owner.getParameter(name) : super.getParameter(name);
  }

  public void setMolecule(Molecule m, long flags) {
    molecule = m;
    selection.removeAllElements();
    repaint();
  }

  /**
   * Builds the window: a toolbar with the "any atom" button above the drawing, and the menus.
   */
  public void init() {
    String file = getParameter("sketchhelp");
    if (file == null)
      file = getParameter("helpfile");
    try {
      helpURL = (file != null) ? new URL(getBase(), file) : getClass().getResource("/help.html");
    } catch (MalformedURLException e) {
      helpURL = getClass().getResource("/help.html");
    }
    setLayout(new BorderLayout());
    setBackground(Color.white);
    Panel tools = new Panel();
    tools.setLayout(new FlowLayout(FlowLayout.LEFT));
    tools.setBackground(Color.lightGray);
    anyAtomButton = new ElementButton("Any", true);
    anyAtomButton.setDescription("Any atom\n", "Any atom\n");
    anyAtomButton.setQuery(new Molecule(null, new Atom(112)), null);
    tools.add(anyAtomButton);
    add("North", tools);
    window = createWindow();
    window.setTitle(getTitle());
    // a new molecule put into the cell, by a paste or an import, is the sketch's from then on
    ((Component) view).addPropertyChangeListener("molecule" + cell, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        molecule = (Molecule) e.getNewValue();
        moleculeChanged();
      }
    });
  }

  /**
   * The base of a relative help file: the viewer page.
   */
  protected URL getBase() throws MalformedURLException {
    return owner.getDocumentBase();
  }

  protected Frame createWindow() {
    Frame f = new Frame();
    MenuBar mb = new MenuBar();
    mb.add(createMenu("Edit", "Edit Source/source"));
    mb.add(createMenu("View", "Periodic Table/table"));
    mb.add(createMenu("Help", "Help/help/About.../about"));
    f.setMenuBar(mb);
    f.add("Center", this);
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        e.getWindow().setVisible(false);
      }
    });
    return f;
  }

  /**
   * A menu of "label/command/..." items.
   */
  private Menu createMenu(String label, String items) {
    Menu m = new Menu(label);
    for (StringTokenizer st = new StringTokenizer(items, "/"); st.hasMoreTokens();) {
      MenuItem mi = new MenuItem(st.nextToken());
      mi.setActionCommand(st.nextToken());
      mi.addActionListener(this);
      m.add(mi);
    }
    return m;
  }

  protected String getTitle() {
    String name = molecule.getProperty("name");
    return (name == null || name.length() == 0) ? getProgramName() : name;
  }

  public void open() {
    window.setSize(400, 400);
    window.setVisible(true);
  }

  /**
   * Locked: the window is hidden.
   */
  public void setLocked(boolean b) {
    window.setVisible(!b);
  }

  public void destroy() {
    for (int i = windows.size() - 1; i >= 0; i--)
      ((Window) windows.elementAt(i)).dispose();
    windows.removeAllElements();
    if (table != null)
      table.dispose();
    window.dispose();
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("source"))
      openSource("EditMolfileFrame");
    else if (cmd.equals("table"))
      setTableVisible(true);
    else if (cmd.equals("help"))
      showHelp();
    else if (cmd.equals("about"))
      ((EventReceiver) Exporter.createModule("About")).setInput(this);
  }

  protected void openSource(String module) {
    EventReceiver r = (EventReceiver) Exporter.createModule(module);
    r.setInput(this);
    r.setInput(format);
    r.setInput(new Integer(0));
    r.setInput(molecule);
  }

  protected void showHelp() {
    getApplet().getAppletContext().showDocument(helpURL, "_blank");
  }

  // ---- the periodic table

  protected Frame createTable() {
    Frame f = (Frame) Exporter.createModule("PeriodicFrame");
    Vector v = new Vector();
    v.addElement(this);
    v.addElement(anyAtomButton);
    ((EventReceiver) f).setInput(v);
    ViewTools.passCloseBox(f);
    return f;
  }

  public void setTableVisible(boolean b) {
    if (table == null)
      table = createTable();
    table.setVisible(b);
    if (b)
      sendSelection();
  }

  /**
   * Shows one selected atom or bond in the table, or clears the table's buttons.
   */
  private void sendSelection() {
    if (table == null || !table.isVisible())
      return;
    Object o = selection.size() == 1 ? selection.elementAt(0) : null;
    EventReceiver r = (EventReceiver) table;
    if (o instanceof Atom)
      r.setInput(new Molecule(null, (Atom) o));
    else if (o instanceof AtomProperty)
      r.setInput(BondQueryFactory.createBondQuery(((AtomProperty) o).getFlags()));
    else
      r.setInput("releaseAll");
  }

  // ---- queries and selection

  public boolean isSupported(Molecule m) {
    return m.isAtomQuery() || m.isBondQuery();
  }

  /**
   * Gives the selected atoms the atom query of q, or the selected bonds its bond flags. The
   * tables send three flags that change nothing here.
   */
  public void applyQuery(Molecule q, boolean b1, boolean b2, boolean b3) {
    if (selection.isEmpty()) {
      pending = q;
      return;
    }
    pending = null;
    for (int i = 0; i < selection.size(); i++)
      apply(q, selection.elementAt(i));
    repaint();
  }

  private void apply(Molecule q, Object o) {
    if (o instanceof Atom && q.isAtomQuery())
      ((Atom) o).setQuery(q.getAtom(0));
    else if (o instanceof AtomProperty && q.isBondQuery())
      ((AtomProperty) o).setFlags(q.getBond(0).getFlags());
    view.setMolecule(molecule, cell);
  }

  /**
   * Selects the atoms and bonds of m that are in the sketch; null clears the selection. The
   * tables call it and keep their own buttons, so they are not told.
   */
  public void setSelection(Molecule m) {
    selection.removeAllElements();
    if (m != null) {
      for (int i = 0; i < m.getAtomCount(); i++)
        if (molecule.indexOf(m.getAtom(i)) >= 0)
          selection.addElement(m.getAtom(i));
      for (int i = 0; i < m.getBondCount(); i++)
        if (molecule.isBond(m.getBond(i)))
          selection.addElement(m.getBond(i));
    }
    repaint();
  }

  /**
   * A click on the drawing selects the atom or bond under it, shift adds or removes it; the
   * "any atom" button applies its query while pressed.
   */
  public boolean mouseDown(Event e, int x, int y) {
    if (e.target != this)
      return false;
    layoutMolecule();
    Object o = find(x, y);
    if (!e.shiftDown())
      selection.removeAllElements();
    if (o != null && selection.contains(o))
      selection.removeElement(o);
    else if (o != null) {
      selection.addElement(o);
      if (pending != null)
        apply(pending, o);
      pending = null;
    }
    sendSelection();
    repaint();
    return true;
  }

  public boolean mouseUp(Event e, int x, int y) {
    if (e.target == anyAtomButton && anyAtomButton.isSelected())
      applyQuery(anyAtomButton.getQuery(), false, false, true);
    return true;
  }

  /**
   * The atom within 8 pixels of (x, y), else the bond within 4 pixels, else null.
   */
  private Object find(int x, int y) {
    for (int i = 0; i < molecule.getAtomCount(); i++) {
      Point p = locate(molecule.getAtom(i));
      if ((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) <= 64)
        return molecule.getAtom(i);
    }
    for (int i = 0; i < molecule.getBondCount(); i++) {
      AtomProperty b = molecule.getBond(i);
      Point p1 = locate(b.getAtom1()), p2 = locate(b.getAtom2());
      double dx = p2.x - p1.x, dy = p2.y - p1.y, len2 = dx * dx + dy * dy;
      if (len2 == 0)
        continue;
      double t = ((x - p1.x) * dx + (y - p1.y) * dy) / len2;
      double ex = p1.x + t * dx - x, ey = p1.y + t * dy - y;
      if (t > 0 && t < 1 && ex * ex + ey * ey <= 16)
        return b;
    }
    return null;
  }

  // ---- drawing

  /**
   * Fits the molecule into the area below the toolbar, centred.
   */
  void layoutMolecule() {
    Dimension d = getSize();
    int y0 = getComponentCount() > 0 ? getComponent(0).getBounds().height : 0;
    Dimension area = new Dimension(d.width, d.height - y0);
    renderer.setMolecule(molecule, false);
    renderer.setMagnification(Math.min(renderer.fitScale(area), 1));
    Rectangle r = renderer.getBounds();
    left = (area.width - r.width) / 2;
    top = y0 + (area.height - r.height) / 2;
  }

  /**
   * Where an atom is drawn in this panel.
   */
  Point locate(Atom a) {
    Point p = renderer.project(a);
    return new Point(p.x + left, p.y + top);
  }

  public void paint(Graphics g) {
    if (molecule == null)
      return;
    layoutMolecule();
    Graphics g2 = g.create();
    g2.translate(left, top);
    renderer.paint(g2, molecule);
    g2.dispose();
    g.setColor(Color.red);
    for (int i = 0; i < selection.size(); i++) {
      Object o = selection.elementAt(i);
      if (o instanceof Atom) {
        Point p = locate((Atom) o);
        g.drawOval(p.x - 13, p.y - 13, 26, 26);
        g.drawOval(p.x - 14, p.y - 14, 28, 28);
      } else {
        AtomProperty b = (AtomProperty) o;
        Point p1 = locate(b.getAtom1()), p2 = locate(b.getAtom2());
        for (int k = -1; k <= 1; k++) {
          g.drawLine(p1.x + k, p1.y, p2.x + k, p2.y);
          g.drawLine(p1.x, p1.y + k, p2.x, p2.y + k);
        }
      }
    }
  }

  // ---- EditorController

  public void registerView(Window w) {
    ViewTools.passCloseBox(w);
    showWindow(w);
  }

  public void removeView(Window w) {
    windows.removeElement(w);
  }

  public void disposeView(Window w) {
    w.dispose();
  }

  /**
   * Reads the text into the sketch's molecule, which the viewer cell shows too; a read error
   * shows the error window and leaves the molecule as it was.
   */
  public void importText(String text, int mode) {
    Molecule m = new Molecule();
    try {
      MoleculeInput in = new MoleculeInput(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
      ReaderFactory.createReader(in).readMolecule(m);
    } catch (IOException e) {
      showError(e);
      return;
    }
    replaceMolecule(m);
  }

  /**
   * Puts the atoms, bonds and properties of m into the sketch's own molecule, the viewer cell's.
   */
  protected void replaceMolecule(Molecule m) {
    Vector atoms = molecule.getAtomVector(), bonds = molecule.getBondVector();
    atoms.removeAllElements();
    for (int i = 0; i < m.getAtomCount(); i++)
      atoms.addElement(m.getAtom(i));
    bonds.removeAllElements();
    for (int i = 0; i < m.getBondCount(); i++)
      bonds.addElement(m.getBond(i));
    Properties p = molecule.getProperties();
    p.clear();
    for (Enumeration e = m.getProperties().keys(); e.hasMoreElements();) {
      Object key = e.nextElement();
      p.put(key, m.getProperties().get(key));
    }
    molecule.setDimension(m.getDimension());
    molecule.setCenter(m.getCenter());
    moleculeChanged();
  }

  protected void showError(Exception e) {
    EventReceiver r = (EventReceiver) Exporter.createModule("ExceptionFrame");
    r.setInput("Cannot import: " + e.getMessage());
    r.setInput(e);
  }

  protected void moleculeChanged() {
    view.setMolecule(molecule, cell);
    selection.removeAllElements();
    pending = null;
    window.setTitle(getTitle());
    sendSelection();
    repaint();
  }

  public void setFormat(String f) {
    format = f;
  }

  public String getProgramName() {
    return "Sketcher";
  }

  public URL getHelpURL() {
    return helpURL;
  }

  public Applet getApplet() {
    return (viewer != null) ? viewer : this;
  }

  public void showWindow(Window w) {
    if (!windows.contains(w))
      windows.addElement(w);
    w.setVisible(true);
  }

  public void hideWindow(Window w) {
    w.setVisible(false);
  }

  public void removeWindow(Window w) {
    windows.removeElement(w);
    w.dispose();
  }
}
