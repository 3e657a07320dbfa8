package unnamed;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

import beldetia.marvin.modules.About;
import beldetia.marvin.modules.EditMolfileFrame;
import beldetia.marvin.modules.ExceptionFrame;
import beldetia.marvin.modules.MViewFrame;

/**
 * The AWT viewer applet as its start joins it: AppletViewer unnamed.MView files... name=value...
 */
public class ViewerTest {
  /** A molfile of a three-atom chain named name whose last atom is third. */
  static String mol(String name, String third) {
    // Counts line "3 2" means three atoms and two single bonds, 1-2 and 2-3; atoms one and two are
    // carbon and the third is the given symbol, so mol("ethanol", "O") is C-C-O and getAtom(2) is
    // that third atom.
    return name + "\n  test\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
      + "   -1.2990   -0.2500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
      + "    0.0000    0.5000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
      + "    1.2990   -0.2500    0.0000 " + third + "   0  0  0  0  0  0  0  0  0  0  0  0\n"
      + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  END\n";
  }

  static String file(String text) throws Exception {
    // The returned path is a plain argument, so AppletViewer passes it as parameter mol1, mol2 and
    // so on, in argument order.
    File f = File.createTempFile("viewer", ".mol");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f.getPath();
  }

  /** Loads every cell on the event thread, as its first paint does. */
  static void load(final MView v) throws Exception {
    edt(new Runnable() {
      public void run() {
        // invokeAndWait makes this loop finish before start returns, so tests see the molecules
        // already loaded.
        for (int i = 0; i < v.getViewCount(); i++)
          v.getMolecule(i);
      }
    });
  }

  static MView start(String... args) throws Exception {
    // AppletViewer.main reads args[0] as the applet class and the rest as parameters.
    String[] a = new String[args.length + 1];
    a[0] = "unnamed.MView";
    System.arraycopy(args, 0, a, 1, args.length);
    // Reflection is needed because AppletViewer is in the default package, which a named package
    // cannot import; the (Object) cast passes the array as the single argument instead of
    // spreading it as varargs.
    Class.forName("AppletViewer").getMethod("main", String[].class).invoke(null, (Object) a);
    Frame page = null;
    // Frames disposed by earlier tests are no longer displayable; among live matches the loop
    // keeps the last one in Frame.getFrames order.
    for (Frame f : Frame.getFrames())
      if (f.isDisplayable() && f.getTitle().equals("unnamed.MView"))
        page = f;
    // main adds the applet as the frame's only child; if no frame matched, page is null and this
    // throws NullPointerException.
    MView v = (MView) page.getComponent(0);
    load(v);
    return v;
  }

  /** The shown window of that class, waited for a while. */
  static Window find(Class c) throws Exception {
    // Up to 50 tries 100 ms apart, about five seconds, because windows may appear after the
    // triggering event returns.
    for (int i = 0; i < 50; i++) {
      for (Window w : Window.getWindows())
        if (c.isInstance(w) && w.isShowing())
          return w;
      Thread.sleep(100);
    }
    fail("no " + c.getName());
    // Unreachable, since fail throws; it only satisfies the compiler's return check.
    return null;
  }

  /** Runs r on the event thread, where the windows hear their events. */
  static void edt(Runnable r) throws Exception {
    EventQueue.invokeAndWait(r);
  }

  /** Hands e to c, as the event thread does. */
  static Runnable send(final Component c, final AWTEvent e) {
    return new Runnable() {
      public void run() {
        c.dispatchEvent(e);
      }
    };
  }

  /** Clicks the window's close box once the window has the focus, as a person's window has. */
  static void closeBox(Window w) throws Exception {
    // Waits at most about five seconds for focus, then sends the close event anyway.
    for (int i = 0; i < 50 && w.getFocusOwner() == null; i++)
      Thread.sleep(100);
    edt(send(w, new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
  }

  static Runnable press(Component c, int id, int clicks) {
    // The event is at (5, 5), with no modifiers and no popup trigger.
    return send(c, new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, clicks, false));
  }

  static void mouse(Component c, int id, int clicks) throws Exception {
    edt(press(c, id, clicks));
  }

  static MViewFrame open(MView v, int cell) throws Exception {
    // Two clicks move the cell out of the applet into a window, so the cell's new parent is that
    // window.
    mouse(v.cells[cell], MouseEvent.MOUSE_CLICKED, 2);
    MViewFrame w = (MViewFrame) v.cells[cell].getParent();
    assertTrue(w.isShowing());
    return w;
  }

  static MenuItem item(Frame f, String label) {
    MenuBar mb = f.getMenuBar();
    // Menus are searched in menu bar order and the first item with the label wins.
    for (int i = 0; i < mb.getMenuCount(); i++) {
      Menu m = mb.getMenu(i);
      for (int j = 0; j < m.getItemCount(); j++)
        if (m.getItem(j).getLabel().equals(label))
          return m.getItem(j);
    }
    fail("no item " + label);
    return null;
  }

  /** Chooses the menu item in the window, as the AWT 1.0 action event does. */
  static Runnable choose(final Frame f, final MenuItem mi) {
    return new Runnable() {
      public void run() {
        // Calls the deprecated Frame.action handler directly, with the item as the event target
        // and its label as the argument.
        f.action(new Event(mi, Event.ACTION_EVENT, mi.getLabel()), mi.getLabel());
      }
    };
  }

  static void act(Frame f, MenuItem mi) throws Exception {
    edt(choose(f, mi));
  }

  /** What the runnables print on standard output, run on the event thread. */
  static String out(Runnable... r) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // The autoflush stream holds the println output of showDocument and JSObject.eval; finally
    // restores the old stream even if a runnable throws.
    System.setOut(new PrintStream(b, true));
    try {
      for (int i = 0; i < r.length; i++)
        edt(r[i]);
    } finally {
      System.setOut(old);
    }
    return b.toString();
  }

  /** On the event thread, where closing a viewer disposes its windows too. */
  @After
  public void disposeWindows() throws Exception {
    // Windows are disposed rather than sent WINDOW_CLOSING, because AppletViewer's close listener
    // calls System.exit.
    edt(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
  }

  @Test
  public void cellWindowShowsMoleculeAndClosingPutsCellBack() throws Exception {
    MView v = start(file(mol("ethanol", "O")), file(mol("second", "N")));
    ViewHandle cell = v.cells[0];
    MViewFrame w = open(v, 0);
    assertEquals("ethanol", w.getTitle());
    assertSame(w, cell.getParent());
    // With cell 0 moved into the window, cell 1 is now the applet's first component.
    assertSame(v.cells[1], v.getComponent(0));
    // Paste of the AWT window does not look at "editable": no Editable item
    Menu view = w.getMenuBar().getMenu(2);
    for (int i = 0; i < view.getItemCount(); i++)
      assertFalse(view.getItem(i).getLabel().equals("Editable"));
    edt(send(w, new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    assertSame(cell, v.getComponent(0));
    assertFalse(w.isDisplayable());
  }

  @Test
  public void copyThenPasteIntoAnotherCellAndBlankPasteEmptiesIt() throws Exception {
    MView v = start(file(mol("ethanol", "O")), file(mol("second", "N")));
    MViewFrame w = open(v, 0);
    act(w, item(w, "Copy"));
    assertTrue(ViewTools.getClipboardText().startsWith("ethanol"));
    w = open(v, 1);
    act(w, item(w, "Paste"));
    assertEquals("ethanol", w.getTitle());
    // Cell 1 held N, atomic number 7, as its third atom; after the paste it is O, 8.
    assertEquals(8, v.getMolecule(1).getAtom(2).getAtno());

    // Whitespace-only text empties the molecule, and after reopening its Structure item is
    // disabled.
    ViewTools.copyToClipboard(" \n");
    act(w, item(w, "Paste"));
    assertEquals(0, v.getMolecule(1).getAtomCount());
    act(w, item(w, "Close"));
    assertFalse(item(open(v, 1), "Structure").isEnabled());
  }

  @Test
  public void pasteOfBadTextShowsReaderMessageWithStackTraceToggle() throws Exception {
    MView v = start(file(mol("ethanol", "O")));
    MViewFrame w = open(v, 0);
    // ")" is the second character and has no opening bracket before it.
    ViewTools.copyToClipboard("C)C");
    act(w, item(w, "Paste"));
    ExceptionFrame e = (ExceptionFrame) find(ExceptionFrame.class);
    TextArea text = (TextArea) e.getComponent(2);
    String message = "Unmatched closing branch bracket in SMILES string at character 2";
    assertEquals(message, text.getText());
    // The failed paste leaves the original three atoms in place.
    assertEquals(3, v.getMolecule(0).getAtomCount());

    Component trace = e.getComponent(1);
    // Each press and release toggles the text: the first shows the stack trace, which begins with
    // the exception and message, and the second shows the message alone.
    mouse(trace, MouseEvent.MOUSE_PRESSED, 1);
    mouse(trace, MouseEvent.MOUSE_RELEASED, 1);
    assertTrue(text.getText().startsWith("java.io.IOException: " + message));
    mouse(trace, MouseEvent.MOUSE_PRESSED, 1);
    mouse(trace, MouseEvent.MOUSE_RELEASED, 1);
    assertEquals(message, text.getText());
  }

  @Test
  public void sourceWindowSwitchesFormatAndImportsEditedText() throws Exception {
    MView v = start(file(mol("ethanol", "O")));
    MViewFrame w = open(v, 0);
    act(w, item(w, "Molecule File"));
    EditMolfileFrame f = (EditMolfileFrame) find(EditMolfileFrame.class);
    TextArea text = (TextArea) f.getComponent(0);
    assertTrue(text.getText().contains("M  END"));
    act(f, item(f, "XYZ"));
    // XYZ text is the atom count, then the title line, then one line per atom.
    assertTrue(text.getText().startsWith("3\nethanol\nC "));
    act(f, item(f, "Close"));
    assertFalse(f.isDisplayable());

    // the chosen format is the next window's
    act(w, item(w, "Molecule File"));
    f = (EditMolfileFrame) find(EditMolfileFrame.class);
    // The XYZ checkbox state carries over to the next source window.
    assertTrue(((CheckboxMenuItem) item(f, "XYZ")).getState());
    text = (TextArea) f.getComponent(0);
    text.setText(mol("edited", "S"));
    act(f, item(f, "Import"));
    assertFalse(f.isDisplayable());
    assertEquals("edited", w.getTitle());
    // Importing sets the title from the text's first line and makes the third atom S, atomic
    // number 16.
    assertEquals(16, v.getMolecule(0).getAtom(2).getAtno());
    // the close box closes it
    act(w, item(w, "Molecule File"));
    closeBox(f = (EditMolfileFrame) find(EditMolfileFrame.class));
    assertFalse(f.isDisplayable());
  }

  @Test
  public void helpAndAboutsThreeLinkButtonsAskTheBrowser() throws Exception {
    MView v = start(file(mol("ethanol", "O")));
    MViewFrame w = open(v, 0);
    act(w, item(w, "About..."));
    About a = (About) find(About.class);
    assertEquals("About MView 2.2", a.getTitle());
    Component[] c = a.getComponents();
    for (int i = 1; i <= 3; i++)
      assertTrue(c[c.length - i] instanceof ElementButton);
    // All four runnables run in one capture: the Help item, then the last three About components
    // in order.
    String s = out(choose(w, item(w, "Help")), press(c[c.length - 3], MouseEvent.MOUSE_RELEASED, 1),
                   press(c[c.length - 2], MouseEvent.MOUSE_RELEASED, 1),
                   press(c[c.length - 1], MouseEvent.MOUSE_RELEASED, 1));
    assertTrue(v.getHelpURL().toString().endsWith("/help.html"));
    // The help address is printed twice, once by the Help item and once by the first link button.
    String help = "showDocument: " + v.getHelpURL() + " _blank\n";
    assertEquals(help + help + "showDocument: http://www.examplesoft.example/marvin _blank\n"
      + "showDocument: http://www.examplesoft.example _blank\n", s);
  }

  @Test
  public void singleClickFollowsTheLink() throws Exception {
    // Two applets with different link parameters each get one single click, clickCount 1.
    MView v = start(file(mol("ethanol", "O")), "link=js:hello()");
    MView page = start(file(mol("ethanol", "O")), "link=page.html");
    String s = out(press(v.cells[0], MouseEvent.MOUSE_CLICKED, 1),
                   press(page.cells[0], MouseEvent.MOUSE_CLICKED, 1));
    // The js: prefix goes to JSObject.eval, while a plain link is resolved against the document
    // base and opened in _blank.
    assertEquals("JavaScript: hello()\nshowDocument: " + page.getDocumentBase() + "page.html _blank\n", s);
  }
}
