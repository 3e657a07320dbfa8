/*
 * Starts the Swing viewer as a command line would, through JMView.main with file arguments and
 * name=value options. It then finds the JMView inside a shown JFrame. A double click moves a cell
 * into its own MViewJFrame, whose menu items are found by component name and clicked through
 * ViewerTest.edt. The tests cover closing the cell window, printing, the editable toggle, the
 * source window, help, about, and the error window for an unreadable file. After each test,
 * ViewerTest's disposeWindows closes the windows opened.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.ViewerTest.file;
import static unnamed.ViewerTest.find;
import static unnamed.ViewerTest.load;
import static unnamed.ViewerTest.mol;
import static unnamed.ViewerTest.mouse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import beldetia.marvin.modules.EditMolfileJFrame;
import beldetia.marvin.modules.ExceptionJFrame;
import beldetia.marvin.modules.Help;
import beldetia.marvin.modules.JAbout;
import beldetia.marvin.modules.MViewJFrame;

/**
 * The Swing viewer as its start joins it: JMView files... name=value...
 */
public class SwingViewerTest {
  static void click(final JMenuItem mi) throws Exception {
    ViewerTest.edt(new Runnable() {
      public void run() {
        // A zero press time makes doClick fire the action without holding the button down.
        mi.doClick(0);
      }
    });
  }

  @After
  public void disposeWindows() throws Exception {
    new ViewerTest().disposeWindows();
  }

  static JMView start(String... args) throws Exception {
    JMView.main(args);
    JMView v = null;
    // Only displayable frames whose content pane starts with a JMView qualify, so frames disposed
    // by earlier tests are passed over; the last match is kept.
    for (Frame f : Frame.getFrames())
      if (f.isDisplayable() && f instanceof JFrame && ((JFrame) f).getContentPane().getComponent(0) instanceof JMView)
        v = (JMView) ((JFrame) f).getContentPane().getComponent(0);
    load(v);
    return v;
  }

  static MViewJFrame open(JMView v, int cell) throws Exception {
    // A double click moves the cell into an MViewJFrame, which becomes its window ancestor; the
    // close item later returns it to the JMView.
    mouse(v.cells[cell], MouseEvent.MOUSE_CLICKED, 2);
    MViewJFrame w = (MViewJFrame) SwingUtilities.getWindowAncestor(v.cells[cell]);
    assertTrue(w.isShowing());
    return w;
  }

  /** The item of that name in the window's menus. */
  static JMenuItem item(JFrame f, String name) {
    JMenuBar mb = f.getJMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++) {
      JMenu m = mb.getMenu(i);
      // Items are matched by component name, not label. getItem gives null for separators, hence
      // the check, and fail throws, so the final return is never reached.
      for (int j = 0; j < m.getItemCount(); j++)
        if (m.getItem(j) != null && name.equals(m.getItem(j).getName()))
          return m.getItem(j);
    }
    fail("no item " + name);
    return null;
  }

  @Test
  public void cellWindowShowsMoleculeAndCloseItemPutsCellBack() throws Exception {
    JMView v = start(file(mol("ethanol", "O")));
    MViewJFrame w = open(v, 0);
    assertEquals("ethanol", w.getTitle());
    click(item(w, "close"));
    assertSame(v, v.cells[0].getParent());
    assertFalse(w.isDisplayable());
  }

  @Test
  public void printPaintsTheStoredContainer() throws Exception {
    JMView v = start(file(mol("ethanol", "O")));
    Container pane = open(v, 0).getContentPane();
    // Print is given the pane first and then a Graphics; the second call paints the stored pane
    // into an image of the pane's size.
    Exporter print = (Exporter) Exporter.load("Print");
    print.process(pane);
    BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
    print.process(img.getGraphics());
    // Opaque black is 0xff000000 in getRGB's ARGB form.
    int back = 0, black = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == pane.getComponent(0).getBackground().getRGB())
          back++;
        else if (img.getRGB(x, y) == 0xff000000)
          black++;
    // the cell's background, and the molecule's lines and label
    assertTrue(back > img.getWidth() * img.getHeight() / 2);
    assertTrue(black > 100);
  }

  @Test
  public void pasteIsEnabledWhileTheViewIsEditable() throws Exception {
    // editable=0 starts the view read-only, so paste starts disabled; each click on the editable
    // item flips both its check mark and paste.
    JMView v = start(file(mol("ethanol", "O")), "editable=0");
    MViewJFrame w = open(v, 0);
    assertFalse(item(w, "paste").isEnabled());
    click(item(w, "editable"));
    assertTrue(item(w, "paste").isEnabled());
    assertTrue(item(w, "editable").isSelected());
    click(item(w, "editable"));
    assertFalse(item(w, "paste").isEnabled());
  }

  @Test
  public void sourceWindowImportsEditedText() throws Exception {
    JMView v = start(file(mol("ethanol", "O")));
    MViewJFrame w = open(v, 0);
    click(item(w, "molfile"));
    EditMolfileJFrame f = (EditMolfileJFrame) find(EditMolfileJFrame.class);
    // The text area is the view of the scroll pane that is the window's first component.
    JTextArea text = (JTextArea) ((JScrollPane) f.getContentPane().getComponent(0)).getViewport().getView();
    assertTrue(text.getText().startsWith("ethanol\n"));
    text.setText(mol("edited", "S"));
    // Import replaces the molecule, closes the source window and retitles the cell window with the
    // new name; the third atom becomes S, atomic number 16.
    click(item(f, "import"));
    assertFalse(f.isDisplayable());
    assertEquals("edited", w.getTitle());
    assertEquals(16, v.getMolecule(0).getAtom(2).getAtno());
  }

  static JEditorPane page(Help h) {
    return (JEditorPane) ((JScrollPane) h.getContentPane().getComponent(0)).getViewport().getView();
  }

  @Test
  public void helpShowsTheBundledPage() throws Exception {
    JMView v = start(file(mol("ethanol", "O")));
    click(item(open(v, 0), "help"));
    Help h = (Help) find(Help.class);
    assertEquals(JMView.class.getResource("/help.html"), page(h).getPage());
    // The page may finish loading after setPage returns, so its text is polled up to 50 times at
    // 100 ms, five seconds in all.
    for (int i = 0; i < 50 && page(h).getDocument().getLength() == 0; i++)
      Thread.sleep(100);
    assertTrue(page(h).getDocument().getText(0, page(h).getDocument().getLength()).contains("MView shows molecules"));
  }

  @Test
  public void aboutHelpButtonOpensTheHelpWindow() throws Exception {
    JMView v = start(file(mol("ethanol", "O")));
    click(item(open(v, 0), "about"));
    JAbout a = (JAbout) find(JAbout.class);
    Component[] c = a.getContentPane().getComponents();
    // The help button is the third component from the end of the about window; a press and a
    // release make up its click.
    mouse(c[c.length - 3], MouseEvent.MOUSE_PRESSED, 1);
    mouse(c[c.length - 3], MouseEvent.MOUSE_RELEASED, 1);
    assertEquals(v.getHelpURL(), page((Help) find(Help.class)).getPage());
  }

  @Test
  public void unreadableFileShowsErrorWindowWithStackTraceToggle() throws Exception {
    // The second file holds C)C, whose ) at character 2 closes no branch, so reading it fails and
    // the error window opens.
    start(file(mol("ethanol", "O")), file("C)C"));
    ExceptionJFrame e = (ExceptionJFrame) find(ExceptionJFrame.class);
    // Component 2 holds the message and component 1 is the toggle. One click shows the whole stack
    // trace, which opens with the exception class and message; a second click brings back the
    // message alone.
    TextArea text = (TextArea) e.getContentPane().getComponent(2);
    String message = "Unmatched closing branch bracket in SMILES string at character 2";
    assertEquals(message, text.getText());
    Component trace = e.getContentPane().getComponent(1);
    mouse(trace, MouseEvent.MOUSE_PRESSED, 1);
    mouse(trace, MouseEvent.MOUSE_RELEASED, 1);
    assertTrue(text.getText().startsWith("java.io.IOException: " + message));
    mouse(trace, MouseEvent.MOUSE_PRESSED, 1);
    mouse(trace, MouseEvent.MOUSE_RELEASED, 1);
    assertEquals(message, text.getText());
    // the close box lets the window go
    ViewerTest.closeBox(e);
    assertFalse(e.isDisplayable());
  }
}
