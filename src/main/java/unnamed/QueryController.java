package unnamed;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The Swing sketcher: the drawing, selection and queries of the AWT one in a Swing window, with
 * File Open, Save and Save As, and the Swing windows of the modules.
 */
public class QueryController extends QueryHost implements Host, SwingEditorController {
  private Properties parameters;
  private Exporter loadSave;

  /**
   * The parent frame is not used: the sketcher opens a window of its own.
   */
  public QueryController(Model model, int cell, Frame parent) {
    super((MolContainer) model, cell);
  }

  public String getParameter(String name) {
    return parameters.getProperty(name);
  }

  /**
   * The base of a relative help file: the current directory.
   */
  protected URL getBase() throws MalformedURLException {
    return new File(System.getProperty("user.dir")).toURI().toURL();
  }

  protected Frame createWindow() {
    JFrame f = new JFrame();
    JMenuBar mb = new JMenuBar();
    mb.add(createMenu("File", "Open.../open/Save/save/Save As.../saveas"));
    mb.add(createMenu("Edit", "Edit Source/source"));
    mb.add(createMenu("View", "Periodic Table/table"));
    mb.add(createMenu("Help", "Help/help/About.../about"));
    f.setJMenuBar(mb);
    f.getContentPane().add("Center", this);
    return f;
  }

  private JMenu createMenu(String label, String items) {
    JMenu m = new JMenu(label);
    for (StringTokenizer st = new StringTokenizer(items, "/"); st.hasMoreTokens();) {
      JMenuItem mi = new JMenuItem(st.nextToken());
      mi.setActionCommand(st.nextToken());
      mi.addActionListener(this);
      m.add(mi);
    }
    return m;
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("open")) {
      Molecule m = (Molecule) loadSave(cmd);
      if (m != null)
        replaceMolecule(m);
    } else if (cmd.equals("save") || cmd.equals("saveas"))
      loadSave(cmd);
    else if (cmd.equals("source"))
      openSource("EditMolfileJFrame");
    else if (cmd.equals("help")) {
      EventReceiver r = (EventReceiver) Exporter.createModule("Help");
      r.setInput(this);
      r.setInput(helpURL);
    } else if (cmd.equals("about"))
      ((EventReceiver) Exporter.createModule("JAbout")).setInput(this);
    else
      super.actionPerformed(e);
  }

  /**
   * Hands the command and the sketch's molecule to the load/save module, made once with the
   * window as the parent of its dialogs.
   */
  private Object loadSave(String cmd) {
    if (loadSave == null) {
      loadSave = (Exporter) Exporter.createModule("JLoadSave");
      loadSave.process(window);
    }
    Vector v = new Vector();
    v.addElement(cmd);
    v.addElement(molecule);
    return loadSave.process(v);
  }

  protected Frame createTable() {
    Frame f = (Frame) Exporter.createModule("PeriodicJFrame");
    Vector v = new Vector();
    v.addElement(this);
    ((EventReceiver) f).setInput(v);
    return f;
  }

  protected void showError(Exception e) {
    EventReceiver r = (EventReceiver) Exporter.createModule("ExceptionJFrame");
    r.setInput("Cannot import: " + e.getMessage());
    r.setInput(e);
  }

  // ---- the Swing names of the sketcher's members

  public boolean accepts(Molecule m) {
    return isSupported(m);
  }

  /**
   * The tables send four flags that change nothing here.
   */
  public void setQuery(Molecule q, boolean b1, boolean b2, boolean b3, boolean b4) {
    applyQuery(q, b1, b2, b3);
  }

  public void select(Molecule m) {
    setSelection(m);
  }

  public void setHidden(boolean b) {
    setLocked(b);
  }

  public void initComponents() {
    init();
  }

  public void setActive(boolean b) {
    setTableVisible(b);
  }

  /**
   * Whether the periodic table is shown.
   */
  public boolean isActive() {
    return table != null && table.isVisible();
  }

  // ---- Host

  public Applet getApplet() {
    return null;
  }

  public URL getHelpUrl() {
    return helpURL;
  }

  public void releaseWindow(Window w) {
    removeWindow(w);
  }

  public Properties getParameters() {
    return (Properties) parameters.clone();
  }

  public void setParameters(Properties p) {
    parameters = p;
  }

  /**
   * Sizes the window, which setHidden(false) then shows.
   */
  public void initialize() {
    window.setSize(400, 400);
  }
}
