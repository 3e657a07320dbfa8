package unnamed;

import java.applet.Applet;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Timer;

/**
 * The viewer base: the cells and their molecules, the view and display items of the cell
 * windows, zoom, display mode, the editable switch, rotation, clipboard and paste.
 */
public class ViewTools extends Applet {
  protected ViewHandle[] cells = new ViewHandle[0];
  /** The window module of each cell while the cell is in it. */
  protected EventReceiver[] windows = new EventReceiver[0];
  protected Timer[] rotations = new Timer[0];
  /** True in the Swing viewer: its windows are the J modules. */
  protected boolean swing;
  private double scale = 1;
  private int mode;
  protected int editable = 1;
  private Vector styleItems = new Vector(), editableItems = new Vector();

  // ---- clipboard

  public static void copyToClipboard(String s) {
    StringSelection sel = new StringSelection(s);
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
  }

  /**
   * The text on the system clipboard, or null when there is none.
   */
  public static String getClipboardText() {
    try {
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Adds items given as "Label/name/M/..." triples (M the mnemonic; a lone "-" is a separator)
   * to menu, each named and heard by l; check makes checkbox items. Returns the items in menu
   * order, separators left out.
   */
  public static JMenuItem[] createMenuItems(String spec, JMenu menu, ActionListener l, boolean check) {
    Vector items = new Vector();
    for (StringTokenizer st = new StringTokenizer(spec, "/"); st.hasMoreTokens();) {
      String label = st.nextToken();
      if (label.equals("-")) {
        menu.addSeparator();
        continue;
      }
      JMenuItem mi = check ? new JCheckBoxMenuItem(label) : new JMenuItem(label);
      mi.setName(st.nextToken());
      mi.setMnemonic(st.nextToken().charAt(0));
      mi.addActionListener(l);
      menu.add(mi);
      items.addElement(mi);
    }
    JMenuItem[] result = new JMenuItem[items.size()];
    items.copyInto(result);
    return result;
  }

  /**
   * Hands the close box of a window that closes through the AWT 1.0 handleEvent on to it as
   * WINDOW_DESTROY: a frame holding a text component gets no 1.0 window events once the input
   * methods listen to it. Swing windows close through their own listeners and ignore it.
   */
  static void passCloseBox(final Window w) {
    w.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        w.postEvent(new Event(w, Event.WINDOW_DESTROY, null));
      }
    });
  }

  // ---- menu items of the cell windows

  private static MenuItem named(MenuItem mi, String name) {
    mi.setName(name);
    return mi;
  }

  public void addViewItems(Menu m) {
    m.add(named(new MenuItem("Zoom In"), "zoomin"));
    m.add(named(new MenuItem("Zoom Out"), "zoomout"));
  }

  public void addViewMenuItems(JMenu m, ActionListener l) {
    createMenuItems("Zoom In/zoomin/I/Zoom Out/zoomout/O", m, l, false);
  }

  public void addDisplayItems(Menu m) {
    for (int i = 0; i < RangeScale.STYLES.length; i++) {
      CheckboxMenuItem mi = new CheckboxMenuItem(RangeScale.STYLES[i], i == mode);
      m.add(named(mi, "style" + i));
      styleItems.addElement(mi);
    }
  }

  public void addOptionMenuItems(JMenu m, ActionListener l) {
    StringBuffer spec = new StringBuffer();
    for (int i = 0; i < RangeScale.STYLES.length; i++)
      spec.append(RangeScale.STYLES[i]).append("/style").append(i).append('/')
        .append(RangeScale.STYLES[i].charAt(0)).append('/');
    JMenuItem[] items = createMenuItems(spec + "-/Editable/editable/E", m, l, true);
    for (int i = 0; i < items.length; i++) {
      (i < RangeScale.STYLES.length ? styleItems : editableItems).addElement(items[i]);
      items[i].setSelected(i < RangeScale.STYLES.length ? i == mode : editable != 0);
    }
  }

  private static void check(Vector items, String name) {
    for (int i = 0; i < items.size(); i++) {
      Object o = items.elementAt(i);
      if (o instanceof CheckboxMenuItem)
        ((CheckboxMenuItem) o).setState(((MenuItem) o).getName().equals(name));
      else
        ((JMenuItem) o).setSelected(((Component) o).getName().equals(name));
    }
  }

  /**
   * Carries out a view or display item of a cell window: zoom, display mode, editable, rotate.
   * Returns false for other names.
   */
  protected boolean handleViewItem(String name, int cell) {
    if (name.equals("zoomin") || name.equals("zoomout"))
      scale *= name.equals("zoomin") ? 1.25 : 0.8;
    else if (name.startsWith("style")) {
      mode = Integer.parseInt(name.substring(5));
      check(styleItems, name);
    } else if (name.equals("editable")) {
      int old = editable;
      editable = 1 - editable;
      check(editableItems, editable != 0 ? name : "");
      firePropertyChange("editable", old, editable);
    } else if (name.equals("rotate"))
      setRotation(cell, rotations[cell] == null);
    else
      return false;
    for (int i = 0; i < cells.length; i++)
      cells[i].repaint();
    return true;
  }

  public double getScale() {
    return scale;
  }

  public int getMode() {
    return mode;
  }

  // ---- rotation

  /**
   * Starts or stops turning the cell's molecule about the vertical axis through its centre; the
   * cell's window hears "startrot" or "stoprot".
   */
  protected void setRotation(final int cell, boolean on) {
    if (on && rotations[cell] == null) {
      rotations[cell] = new Timer(50, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          rotate(cells[cell].getMolecule(), 0.1);
          cells[cell].repaint();
        }
      });
      rotations[cell].start();
    } else if (!on && rotations[cell] != null) {
      rotations[cell].stop();
      rotations[cell] = null;
    }
    if (windows[cell] != null)
      windows[cell].setInput(on ? "startrot" : "stoprot");
  }

  private static void rotate(Molecule m, double angle) {
    int n = m.getAtomCount();
    if (n == 0)
      return;
    double cx = 0, cz = 0, cos = Math.cos(angle), sin = Math.sin(angle);
    for (int i = 0; i < n; i++) {
      cx += m.getAtom(i).x / n;
      cz += m.getAtom(i).z / n;
    }
    for (int i = 0; i < n; i++) {
      Atom a = m.getAtom(i);
      double x = a.x - cx, z = a.z - cz;
      a.x = cx + x * cos - z * sin;
      a.z = cz + x * sin + z * cos;
    }
    m.setDimension(3);
  }

  // ---- molecules of the cells

  /**
   * Puts m into the cell; null empties it. A new molecule object fires the property change
   * "molecule" followed by the cell's index, which the cell's sketcher hears.
   */
  public void setMolecule(Molecule m, int cell) {
    if (m == null)
      m = new Molecule();
    Molecule old = cells[cell].isNew() ? null : cells[cell].getMolecule();
    cells[cell].setMolecule(m);
    if (windows[cell] != null)
      windows[cell].setInput(m);
    firePropertyChange("molecule" + cell, old, m);
  }

  /**
   * Reads the text into the cell, or shows the reader's error.
   */
  public void pasteMolecule(String text, int cell) {
    Molecule m = readMolecule(text);
    if (m != null)
      setMolecule(m, cell);
  }

  /**
   * The first molecule of a molecule file's text, or null after showing the reader's error.
   */
  protected Molecule readMolecule(String text) {
    try {
      return readMolecule(new MoleculeInput(new ByteArrayInputStream(text.getBytes("ISO-8859-1"))));
    } catch (IOException e) {
      showError(e);
      return null;
    }
  }

  protected static Molecule readMolecule(MoleculeInput in) throws IOException {
    Molecule m = new Molecule();
    try {
      if (!ReaderFactory.createReader(in).readMolecule(m))
        throw new IOException("No molecule in the input.");
      return m;
    } finally {
      in.close();
    }
  }

  /**
   * The error window with the message of e and its stack trace.
   */
  protected void showError(Exception e) {
    EventReceiver error = (EventReceiver) Exporter.createModule(swing ? "ExceptionJFrame" : "ExceptionFrame");
    error.setInput(e.getMessage());
    error.setInput(e);
  }
}
