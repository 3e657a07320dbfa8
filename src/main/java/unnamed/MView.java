package unnamed;

import java.applet.Applet;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * The AWT viewer applet: one cell for each molecule file given as parameter "mol1", "mol2",
 * ... Other parameters: "editable" (default 1), "helpfile" (default: the bundled help page),
 * "sketchhelp" (the sketcher's help file) and "link" (followed on a single click; "js:..."
 * calls a JavaScript function of the page).
 */
public class MView extends ViewTools implements View, MolContainer, EditorController {
  private Exporter sketcher;
  private String format = "mol";
  private Vector views = new Vector();
  /** The cell whose window is being built, for getStructureCount. */
  private int openingCell;

  public void init() {
    int n = 1;
    while (getParameter("mol" + (n + 1)) != null)
      n++;
    cells = new ViewHandle[n];
    windows = new EventReceiver[n];
    rotations = new Timer[n];
    setLayout(new GridLayout(0, Math.min(n, 3)));
    for (int i = 0; i < n; i++)
      add(cells[i] = new ViewHandle(this, i));
    String s = getParameter("editable");
    if (s != null)
      editable = Integer.parseInt(s.trim());
  }

  public void destroy() {
    for (int i = 0; i < cells.length; i++) {
      setRotation(i, false);
      if (windows[i] != null)
        ((Window) windows[i]).dispose();
    }
    for (int i = 0; i < views.size(); i++)
      ((Window) views.elementAt(i)).dispose();
    if (sketcher != null)
      sketcher.process("destroy");
  }

  public String getProgramName() {
    return "MView";
  }

  public Applet getApplet() {
    return this;
  }

  public Applet getOwner() {
    return this;
  }

  public URL getHelpURL() {
    String s = getParameter("helpfile");
    try {
      return (s != null) ? new URL(getDocumentBase(), s) : MView.class.getResource("/help.html");
    } catch (MalformedURLException e) {
      return null;
    }
  }

  // ---- cells

  public int getViewCount() {
    return cells.length;
  }

  public boolean isNew(int cell) {
    return cells[cell].isNew();
  }

  /**
   * "-k" loads cell k-1 from its file; a file that cannot be read leaves the cell empty.
   */
  public void loadMolecule(String command) {
    int cell = -Integer.parseInt(command) - 1;
    Molecule m = null;
    String file = getParameter("mol" + (cell + 1));
    if (file != null) {
      try {
        m = readMolecule(new MoleculeInput(new URL(getDocumentBase(), file).openStream()));
      } catch (IOException e) {
        showError(e);
      }
    }
    setMolecule(m, cell);
  }

  public Molecule getMolecule(int cell) {
    return cells[cell].getMolecule();
  }

  /**
   * 1 when the cell whose window is being built holds a structure, else 0.
   */
  public int getStructureCount() {
    return getMolecule(openingCell).getAtomCount() > 0 ? 1 : 0;
  }

  // ---- cell windows

  /**
   * Moves the cell into its own window, titled with the molecule's name.
   */
  public void openWindow(int cell) {
    if (windows[cell] == null) {
      openingCell = cell;
      EventReceiver w = (EventReceiver) Exporter.createModule(swing ? "MViewJFrame" : "MViewFrame");
      Vector v = new Vector();
      v.addElement(new Integer(cell));
      v.addElement(this);
      v.addElement(cells[cell]);
      w.setInput(v);
      (swing ? ((JFrame) w).getContentPane() : (Container) w).add(cells[cell]);
      windows[cell] = w;
      w.setInput(getMolecule(cell));
      ((Window) w).pack();
      validate();
    }
    ((Window) windows[cell]).setVisible(true);
  }

  /**
   * State 0, the one state the windows ask for: the cell goes back to its place in the applet,
   * and its window is let go.
   */
  public void setCellState(int state, int cell) {
    Window w = (Window) windows[cell];
    if (state != 0 || w == null)
      return;
    windows[cell] = null;
    int place = 0;
    for (int i = 0; i < cell; i++)
      if (windows[i] == null)
        place++;
    add(cells[cell], place);
    validate();
    w.setVisible(false);
    w.dispose();
  }

  public void setViewMode(int state, int cell) {
    setCellState(state, cell);
  }

  public CheckboxMenuItem addRotationItem(Menu menu, int cell) {
    CheckboxMenuItem mi = new CheckboxMenuItem("Rotate", rotations[cell] != null);
    mi.setName("rotate");
    menu.add(mi);
    return mi;
  }

  /**
   * The items of a cell window that are the viewer's: Structure, Molecule File, Help, About and
   * the view and display items. AWT items are known by label or name, Swing items by name.
   */
  public void handleAction(Molecule m, Object item, int cell) {
    String name;
    if (item instanceof MenuItem) {
      String label = ((MenuItem) item).getLabel();
      name = label.equals("Structure") ? "msketch" : label.equals("Molecule File") ? "molfile"
        : label.equals("Help") ? "help" : label.equals("About...") ? "about"
        : ((MenuItem) item).getName();
    } else
      name = ((Component) item).getName();
    if (handleViewItem(name, cell))
      return;
    if (name.equals("msketch")) {
      if (sketcher == null) {
        sketcher = (Exporter) Exporter.createModule(swing ? "JMViewSketch" : "MViewSketch");
        sketcher.process(this);
      }
      sketcher.process(new Integer(cell));
    } else if (name.equals("molfile")) {
      EventReceiver f = (EventReceiver) Exporter.createModule(swing ? "EditMolfileJFrame" : "EditMolfileFrame");
      f.setInput(this);
      f.setInput(format);
      f.setInput(new Integer(cell));
      f.setInput(m);
    } else if (name.equals("help"))
      showHelp();
    else if (name.equals("about"))
      ((EventReceiver) Exporter.createModule(swing ? "JAbout" : "About")).setInput(this);
  }

  protected void showHelp() {
    showDocument(getHelpURL());
  }

  protected void showDocument(URL url) {
    getAppletContext().showDocument(url, "_blank");
  }

  /**
   * Follows the "link" parameter: "js:f()" calls the page's function f(), any other link is
   * shown as a document.
   */
  public void followLink() {
    String link = getParameter("link");
    if (link == null)
      return;
    if (link.startsWith("js:")) {
      Exporter js = (Exporter) Exporter.createModule("JavaScripter");
      js.process(this);
      js.process(link);
    } else {
      try {
        showDocument(new URL(getDocumentBase(), link));
      } catch (MalformedURLException e) {
        showError(e);
      }
    }
  }

  // ---- the molecule file, About and error windows

  public void registerView(Window w) {
    views.addElement(w);
    passCloseBox(w);
    w.setVisible(true);
  }

  public void removeView(Window w) {
    views.removeElement(w);
    w.setVisible(false);
  }

  public void disposeView(Window w) {
    w.dispose();
  }

  /**
   * Reads the edited text into the cell (the mode is the cell's index).
   */
  public void importText(String text, int cell) {
    pasteMolecule(text, cell);
  }

  public void setFormat(String f) {
    format = f;
  }

  public void showWindow(Window w) {
    w.setVisible(true);
  }

  public void hideWindow(Window w) {
    w.setVisible(false);
  }

  public void removeWindow(Window w) {
    w.dispose();
  }
}
