/*
 * Runs the viewer as a standalone Swing application. main turns the command line into the
 * parameter set, builds the cells through the inherited init, and puts the viewer in a frame whose
 * closing calls destroy. Parameters live in a Properties object instead of applet tags, and file
 * names resolve from the working directory. Help opens the Help module, other documents go to
 * Browser, and the remaining methods give the inherited cell operations their Swing names.
 */
package unnamed;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * The Swing viewer, an application: "JMView a.mol b.sdf name=value ..." shows each file in a
 * cell; name=value arguments are the parameters the applet takes.
 */
public class JMView extends MView implements ViewModel, Model, Host, SwingEditorController {
  private Properties parameters = new Properties();

  public JMView() {
    swing = true;
  }

  public static void main(String[] args) {
    final JMView viewer = new JMView();
    Properties p = new Properties();
    // Only file arguments advance n, so "x=1 a.mol b.sdf" gives mol1=a.mol and mol2=b.sdf; an
    // argument beginning with '=' has eq 0 and counts as a file.
    for (int i = 0, n = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0)
        p.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      else
        p.put("mol" + (++n), args[i]);
    }
    // The parameters must be in place before initialize, because init counts the cells from the
    // mol parameters and reads editable through getParameter.
    viewer.setParameters(p);
    viewer.initialize();
    JFrame frame = new JFrame(viewer.getProgramName());
    frame.getContentPane().add(viewer);
    // DISPOSE_ON_CLOSE lets windowClosed fire, and destroy then stops the rotations and disposes
    // the cell and sketcher windows.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        viewer.destroy();
      }
    });
    frame.pack();
    frame.setVisible(true);
  }

  // ---- the parameters, kept by the application itself

  public String getParameter(String name) {
    return parameters.getProperty(name);
  }

  public Properties getParameters() {
    // Hands out a copy, while setParameters keeps the caller's object itself.
    return (Properties) parameters.clone();
  }

  public void setParameters(Properties p) {
    parameters = p;
  }

  /**
   * Files are found from the current directory.
   */
  public URL getDocumentBase() {
    try {
      return new File(System.getProperty("user.dir")).toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public void initialize() {
    init();
  }

  /**
   * None: this is an application.
   */
  public Applet getApplet() {
    return null;
  }

  public URL getHelpUrl() {
    return getHelpURL();
  }

  protected void showHelp() {
    EventReceiver help = (EventReceiver) Exporter.createModule("Help");
    help.setInput(this);
    help.setInput(getHelpUrl());
  }

  protected void showDocument(URL url) {
    Browser.openUrl(url.toString());
  }

  public void releaseWindow(java.awt.Window w) {
    removeWindow(w);
  }

  // ---- the cells under their Swing names

  public int getCellCount() {
    return getViewCount();
  }

  public boolean needsUpdate(int cell) {
    return isNew(cell);
  }

  public void processCommand(String command) {
    // The command is the "-k" form that loadMolecule parses, so "-2" reloads cell 1 from mol2.
    loadMolecule(command);
  }

  public int getEditable() {
    return editable;
  }

  /**
   * Reads the text into the cell; blank text empties it.
   */
  public void paste(int cell, String text) {
    // Whitespace-only text clears the cell rather than going to the reader.
    if (text.trim().length() == 0)
      setMolecule(null, cell);
    else
      pasteMolecule(text, cell);
  }

  public JCheckBoxMenuItem addRotationItem(JMenu menu, ActionListener l, int cell) {
    JCheckBoxMenuItem mi = new JCheckBoxMenuItem("Rotate", rotations[cell] != null);
    mi.setName("rotate");
    mi.addActionListener(l);
    menu.add(mi);
    return mi;
  }
}
