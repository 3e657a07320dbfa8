/*
 * Swing molecule file editor: a scrollable text area shows the molecule exported in the selected
 * format, with File and Format menus. File items carry component names (wrcon, import, close) that
 * actionPerformed dispatches on. Format checkboxes have no name and are matched by position
 * against formatNames. setInput accepts the controller, a format name, the molecule or an export
 * mode; the controller must be set before the molecule, since showing it registers this view.
 * Closing the window, Close and Import all go through windowClosing, which removes and disposes
 * the view through the controller.
 */
package beldetia.marvin.modules;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import unnamed.EventReceiver;
import unnamed.SwingEditorController;
import unnamed.Molecule;

public class EditMolfileJFrame
  extends JFrame
  implements EventReceiver, WindowListener, ActionListener
{
  private SwingEditorController listener;
  private JTextArea textArea;
  private int exportMode;
  private Molecule molecule;
  private String[] formatNames;
  private JCheckBoxMenuItem[] formatItems;
  private int formatIndex;

  public EditMolfileJFrame () {
    setTitle("Edit Molecule File");
    JMenuBar mb = new JMenuBar();
    setJMenuBar(mb);
    JMenu m;
    JMenuItem mi;

    m = new JMenu("File");
    mb.add(m);
    StringTokenizer st;
    // Pairs of label and component name; actionPerformed tests the name, not the label.
    String s = "Write to Console/wrcon/Import/import/Close/close";
    st = new StringTokenizer(s, "/");
    while (st.hasMoreTokens()) {
      m.add(mi = new JMenuItem(st.nextToken()));
      mi.setName(st.nextToken());
      mi.addActionListener(this);
    }

    mb.add(m = new JMenu("Format"));

    Container cp = getContentPane();
    cp.setLayout(new GridLayout(1, 1));
    cp.add(new JScrollPane(textArea = new JTextArea(40, 80)));
    textArea.setFont(new Font("Courier", Font.PLAIN, 12));

    s = "MDL mol/mol/Compressed mol/csmol/Sybyl mol/sybyl/CML (verbose)/cml:1/CML (compact)/cml:0/POV-Ray/pov/SMILES (unique)/smiles/XYZ/xyz";

    st = new StringTokenizer(s, "/");
    int count = 0;
    while (st.hasMoreTokens()) {
      st.nextToken();
      count++;
    }

    formatItems = new JCheckBoxMenuItem[count >> 1];
    formatNames = new String[count >> 1];

    st = new StringTokenizer(s, "/");
    for (int i = 0; i < (count >> 1); i++) {
      // only export
      if ( i == 3){
        m.addSeparator();
        m.add("Export only:");
      }
      m.add(formatItems[i] = new JCheckBoxMenuItem(st.nextToken()));
      formatNames[i] = st.nextToken();
      // Format items get a listener but no name, which is how actionPerformed tells them apart
      // from File items.
      formatItems[i].addActionListener(this);
    }

    addWindowListener(this);
  }

  public Object setInput(Object o) {
    if (o != null) {
      if (o instanceof SwingEditorController) {
        // registering to listener
        listener = (SwingEditorController)o;
      }
      else if (o instanceof String) {
        // selecting format
        String s = (String)o;
        for (int i = 0; i < formatNames.length; i++){
          if ( formatNames[i].equals(s) ){
            formatItems[formatIndex].setSelected(false);
            formatIndex = i;
            formatItems[i].setSelected(true);
            break;
          }
        }
      }
      else if (o instanceof Molecule) {
        // viewed molecule
        pack();
        molecule = (Molecule)o;
        textArea.setText(molecule.exportToFormat(formatNames[formatIndex]));
        // register to listener
        listener.registerView(this);
      }
      else if (o instanceof Integer) {
        // export mode
        exportMode = ((Integer)o).intValue();
      }
    }
    return null;
  }

  public void windowOpened(WindowEvent e) {}

  /**
   * Also called with a null event by the Import and Close actions, so it does not read its
   * argument.
   */
  public synchronized void windowClosing(WindowEvent e) {
    listener.removeView(this);
    listener.disposeView(this);
  }

  public void windowClosed(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowActivated(WindowEvent e) {}

  public void windowDeactivated(WindowEvent e) {}

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o instanceof JMenuItem) {
      String src = ((JComponent) o).getName();
      // src != null -> menu item
      if ( src != null){
        if (src.equals("wrcon")) {
          System.out.println(textArea.getText());
        }
        else if (src.equals("import")) {
          // The view leaves the controller before the text and the stored export mode are handed
          // to importText.
          windowClosing(null);
          listener.importText(textArea.getText(), exportMode);
        }
        else if (src.equals("close")) {
          windowClosing(null);
        }
        return;
      }
      // text format selection
      Cursor cursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      for (int i = 0; i < formatItems.length; i++){
        if (o == formatItems[i]) {
          // The old item is unchecked before the new one is checked, so one format shows as
          // selected; setFormat then passes the choice to the controller.
          formatItems[formatIndex].setSelected(false);
          formatIndex = i;
          formatItems[i].setSelected(true);
          textArea.setText(molecule.exportToFormat(formatNames[i]));
          listener.setFormat(formatNames[i]);
        }
      }
      setCursor(cursor);
    }
  }

}
