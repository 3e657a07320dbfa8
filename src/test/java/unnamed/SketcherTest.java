package unnamed;

import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.*;
import javax.swing.filechooser.FileFilter;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import beldetia.marvin.modules.ExceptionFrame;

/**
 * The sketchers as the viewers open them: Edit > Structure of a cell, the periodic tables, Edit
 * Source and the Swing sketcher's File menu.
 */
public class SketcherTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private MView viewer;

  static final String MOL = "ethanol\n  test\n\n"
    + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
    + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    1.3000    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "    2.6000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
    + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";

  @After public void closeViewer() {
    if (viewer != null)
      viewer.destroy();
  }

  private File file(String name, String text) throws IOException {
    File f = new File(dir.getRoot(), name);
    Writer w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /** The AWT viewer on one molecule file, in the page stand-in, with a help file. */
  private QueryHost awtSketch() throws Exception {
    Hashtable p = new Hashtable();
    p.put("mol1", file("a.mol", MOL).getPath());
    p.put("helpfile", "h.html");
    p.put("sketchhelp", "s.html");
    viewer = new MView();
    viewer.setStub((AppletStub) Class.forName("AppletViewer").getConstructors()[0]
                   .newInstance(viewer, p, dir.getRoot().toURI().toURL()));
    viewer.init();
    viewer.handleAction(viewer.getMolecule(0), new MenuItem("Structure"), 0);
    return sketchOf(viewer.getMolecule(0));
  }

  /** The Swing viewer, with sketchhelp for the sketcher's help. */
  private QueryController swingSketch() throws Exception {
    Properties p = new Properties();
    p.put("mol1", file("a.mol", MOL).getPath());
    p.put("helpfile", "h.html");
    p.put("sketchhelp", "s.html");
    JMView v = new JMView();
    viewer = v;
    v.setParameters(p);
    v.initialize();
    JMenuItem item = new JMenuItem("Structure");
    item.setName("msketch");
    v.handleAction(v.getMolecule(0), item, 0);
    return (QueryController) sketchOf(v.getMolecule(0));
  }

  /** The shown sketcher of that very molecule. */
  private static QueryHost sketchOf(Molecule m) {
    Window[] w = Window.getWindows();
    for (int i = 0; i < w.length; i++) {
      Component[] c = ((Container) (w[i] instanceof JFrame ? ((JFrame) w[i]).getContentPane() : w[i])).getComponents();
      if (w[i].isShowing() && c.length > 0 && c[0] instanceof QueryHost && ((QueryHost) c[0]).molecule == m)
        return (QueryHost) c[0];
    }
    throw new AssertionError("no sketcher");
  }

  /** A click on the atom in the drawing. */
  private static void pick(QueryHost s, Atom a) {
    pick(s, a, a);
  }

  /** A click half way between the two atoms: on their bond. */
  private static void pick(QueryHost s, Atom a, Atom b) {
    s.layoutMolecule();
    Point p = s.locate(a), q = s.locate(b);
    s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, 0, (p.x + q.x) / 2, (p.y + q.y) / 2, 1, false));
  }

  private static void press(Component b) {
    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
  }

  /** The table button whose description holds the text; null: a blank placeholder. */
  private static ElementButton button(Container c, String text) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      ElementButton b = cs[i] instanceof Container ? button((Container) cs[i], text) : null;
      String d = cs[i] instanceof ElementButton ? ((ElementButton) cs[i]).getDescription() : null;
      if (cs[i] instanceof ElementButton && (text == null ? d == null : d != null && d.indexOf(text) >= 0))
        b = (ElementButton) cs[i];
      if (b != null)
        return b;
    }
    return null;
  }

  /** Chooses the menu item of that label. */
  private static void menu(Frame f, String label) {
    if (f instanceof JFrame) {
      JMenuBar mb = ((JFrame) f).getJMenuBar();
      for (int i = 0; i < mb.getMenuCount(); i++)
        for (int k = 0; k < mb.getMenu(i).getItemCount(); k++)
          if (label.equals(mb.getMenu(i).getItem(k).getText()))
            mb.getMenu(i).getItem(k).doClick();
      return;
    }
    MenuBar mb = f.getMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++)
      for (int k = 0; k < mb.getMenu(i).getItemCount(); k++) {
        MenuItem mi = mb.getMenu(i).getItem(k);
        if (label.equals(mi.getLabel()))
          mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
      }
  }

  @Test public void awtSketcherOfACellTakesTheTablesElement() throws Exception {
    QueryHost s = awtSketch();
    // a paste into the cell gives the sketch the cell's new molecule
    viewer.pasteMolecule(MOL, 0);
    Molecule m = viewer.getMolecule(0);
    assertSame(s, sketchOf(m));
    Atom o = m.getAtom(2);
    pick(s, o);
    menu(s.window, "Periodic Table");
    Frame table = s.table;
    // a blank slot of the bond panel: hovering or clicking it does nothing
    ElementButton blank = button(table, null);
    blank.dispatchEvent(new MouseEvent(blank, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
    press(blank);
    assertTrue(button(table, "Oxygen").isSelected());
    press(button(table, "Nitrogen"));
    assertEquals(7, o.getAtno());
    assertTrue(m.exportToFormat("mol").indexOf("2.6000    0.0000    0.0000 N ") > 0);
    // selecting the atom again highlights N, another atom C
    pick(s, m.getAtom(0));
    assertFalse(button(table, "Nitrogen").isSelected());
    pick(s, o);
    assertTrue(button(table, "Nitrogen").isSelected());
    // the toolbar's "any atom" button
    press(s.anyAtomButton);
    assertEquals(112, o.getAtno());
    // a bond in ring, selected again, lights its own button, not "Up" of the same order
    pick(s, m.getAtom(0), m.getAtom(1));
    press(button(table, "Bond in ring"));
    assertEquals(65, m.getBond(0).getFlags());
    pick(s, o);
    pick(s, m.getAtom(0), m.getAtom(1));
    assertTrue(button(table, "Bond in ring").isSelected());
    assertFalse(button(table, "Wedge bond up").isSelected());
    // a SMARTS typed in the table clears the selection and goes to the next atom picked
    Component[] c = table.getComponents();
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof TextField) {
        c[i].requestFocus(); // typed into, as a person does: the field has the focus
        ((TextField) c[i]).setText("[N,O]");
      }
    press(button(table, "SMARTS query"));
    pick(s, m.getAtom(0));
    assertTrue(m.exportToFormat("mol").indexOf("M  MRV SMA   1 [N,O]") > 0);
    // the close box hides the table
    ViewerTest.closeBox(table);
    assertFalse(table.isVisible());
    // Help reaches the viewer's page, with the sketcher's help file
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b));
    try {
      menu(s.window, "Help");
    } finally {
      System.setOut(out);
    }
    assertTrue(b.toString().startsWith("showDocument: " + new URL(dir.getRoot().toURI().toURL(), "s.html")));
    viewer.destroy();
    viewer = null;
    assertFalse(s.window.isDisplayable());
    assertFalse(table.isDisplayable());
  }

  @Test public void swingTableBuildsListsOnTheSelectedAtom() throws Exception {
    QueryController s = swingSketch();
    assertTrue(s.getHelpUrl().toString().endsWith("/s.html"));
    Molecule m = viewer.getMolecule(0);
    pick(s, m.getAtom(2));
    menu(s.window, "Periodic Table");
    Frame t = s.table;
    press(button(t, "Inclusive list"));
    press(button(t, "Carbon"));
    assertEquals(6, m.getAtom(2).getAtno());
    press(button(t, "Nitrogen"));
    press(button(t, "Oxygen"));
    assertEquals(110, m.getAtom(2).getAtno());
    assertArrayEquals(new int[] {6, 7, 8}, m.getAtom(2).getList());
    // NOT list of one element stays a list
    pick(s, m.getAtom(0));
    press(button(t, "Exclusive list"));
    press(button(t, "Sulfur"));
    assertEquals(4206, m.getAtom(0).getAtno());
    String mol = m.exportToFormat("mol");
    assertTrue(mol, mol.indexOf("M  ALS   3  3 F    C   N   O") > 0);
    assertTrue(mol, mol.indexOf("M  ALS   1  1 T    S") > 0);
    // Return in the text field applies its SMARTS; a rejected one keeps its text and no list code
    Component[] c = ((JFrame) t).getContentPane().getComponents();
    JTextField field = null;
    for (int i = 0; i < c.length; i++)
      if (c[i] instanceof JTextField)
        field = (JTextField) c[i];
    field.setText("[C,N]");
    field.postActionEvent();
    pick(s, m.getAtom(1));
    assertArrayEquals(new int[] {6, 7}, m.getAtom(1).getList());
    field.setText("[N;H3");
    field.postActionEvent();
    pick(s, m.getAtom(1));
    mol = m.exportToFormat("mol");
    assertTrue(mol, mol.indexOf("M  MRV SMA   2 [N;H3") > 0 && mol.indexOf("M  ALS   2") < 0);
    t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
    assertFalse(s.isActive());
    // a blank paste into the cell: the sketch shows the empty molecule, under the sketcher's name
    ((JMView) viewer).paste(0, " ");
    assertSame(s, sketchOf(viewer.getMolecule(0)));
    assertEquals("Sketcher", s.window.getTitle());
  }

  /** Answers the next file chooser with the filter and file, then closes a message if one comes. */
  private static void answer(final String filter, final File f) {
    new Thread() {
      public void run() {
        try {
          final JFileChooser c = (JFileChooser) find(JFileChooser.class);
          EventQueue.invokeAndWait(new Runnable() {
            public void run() {
              FileFilter[] ff = c.getChoosableFileFilters();
              c.setFileFilter(c.getAcceptAllFileFilter());
              for (int i = 0; i < ff.length; i++)
                if (filter != null && ff[i].getDescription().startsWith(filter))
                  c.setFileFilter(ff[i]);
              c.setSelectedFile(f);
              c.approveSelection();
            }
          });
          if (f.getName().endsWith(".foo"))
            SwingUtilities.getWindowAncestor(find(JOptionPane.class)).setVisible(false);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }.start();
  }

  private static Component find(Class c) throws InterruptedException {
    for (int n = 0; n < 200; n++, Thread.sleep(50)) {
      Window[] w = Window.getWindows();
      for (int i = 0; i < w.length; i++)
        if (w[i] instanceof JDialog && w[i].isShowing()
            && c.isInstance(((JDialog) w[i]).getContentPane().getComponent(0)))
          return ((JDialog) w[i]).getContentPane().getComponent(0);
    }
    throw new AssertionError("no " + c);
  }

  private String read(String name) throws IOException {
    File f = new File(dir.getRoot(), name);
    byte[] b = new byte[(int) f.length()];
    DataInputStream in = new DataInputStream(new FileInputStream(f));
    in.readFully(b);
    in.close();
    return new String(b, "ISO-8859-1").replace(System.getProperty("line.separator"), "\n").trim();
  }

  @Test public void swingFileMenuOpensAndSavesAsByFilterAndExtension() throws Exception {
    QueryController s = swingSketch();
    Molecule m = viewer.getMolecule(0);
    answer(null, file("b.smi", "C=CC#N\n"));
    menu(s.window, "Open...");
    assertSame(m, viewer.getMolecule(0));
    assertEquals(4, m.getAtomCount());
    // a filter without an extension: the filter's format and extension
    answer("SMILES", new File(dir.getRoot(), "c"));
    menu(s.window, "Save As...");
    assertEquals(m.exportToFormat("smiles").trim(), read("c.smiles"));
    // an extension with the accept-all filter: the extension's format
    answer(null, new File(dir.getRoot(), "d.syb"));
    menu(s.window, "Save As...");
    assertEquals(m.exportToFormat("sybyl").trim(), read("d.syb"));
    // an unknown extension: the message, no file
    answer(null, new File(dir.getRoot(), "e.foo"));
    menu(s.window, "Save As...");
    assertFalse(new File(dir.getRoot(), "e.foo").exists());
    // Save writes the last chosen file again
    m.getAtom(0).setAtomNumber(8);
    menu(s.window, "Save");
    assertEquals(m.exportToFormat("sybyl").trim(), read("d.syb"));
    // an unreadable file: the message; the sketch, the cell and the current file stay
    answer(null, file("g.foo", "C1CC(\n"));
    menu(s.window, "Open...");
    assertSame(m, viewer.getMolecule(0));
    assertEquals(4, m.getAtomCount());
    menu(s.window, "Save");
    assertEquals("C1CC(", read("g.foo"));
    assertEquals(m.exportToFormat("sybyl").trim(), read("d.syb"));
    // gzip: exactly the bytes of the writer
    answer("GZIP", new File(dir.getRoot(), "f.gz"));
    menu(s.window, "Save As...");
    assertEquals(m.exportToFormat("gz").length(), new File(dir.getRoot(), "f.gz").length());
    assertEquals(m.exportToFormat("gz").trim(), read("f.gz"));
    // a format with a colon part has a filter too
    assertEquals("cml:1 (*.cml)", new beldetia.marvin.modules.MolFileFilter("cml:1").getDescription());
  }

  @Test public void importFromTheSourceWindowReplacesTheSketch() throws Exception {
    QueryHost s = awtSketch();
    Molecule m = viewer.getMolecule(0);
    menu(s.window, "Edit Source");
    Frame f = (Frame) s.windows.lastElement();
    ViewerTest.closeBox(f);
    assertFalse(f.isDisplayable());
    menu(s.window, "Edit Source");
    f = (Frame) s.windows.lastElement();
    assertTrue(((TextArea) f.getComponent(0)).getText().indexOf("V2000") > 0);
    ((TextArea) f.getComponent(0)).setText("c1ccccc1\n");
    menu(f, "Import");
    assertFalse(f.isDisplayable());
    assertSame(m, viewer.getMolecule(0));
    assertEquals(6, m.getAtomCount());
    // a failed import shows the error and leaves the sketch as it was
    menu(s.window, "Edit Source");
    f = (Frame) s.windows.lastElement();
    ((TextArea) f.getComponent(0)).setText("C(C\n");
    menu(f, "Import");
    ViewerTest.find(ExceptionFrame.class).dispose();
    assertSame(m, viewer.getMolecule(0));
    assertEquals(6, m.getBondCount());
  }
}
