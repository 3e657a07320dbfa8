/*
 * AWT window that shows a molecule as text in a chosen file format and lets the user re-export,
 * print or import that text. The constructor builds File and Format menus and pairs each Format
 * checkbox with a format name by index. setInput receives, by type, the controller, a format name,
 * the molecule or an export mode. The controller has to arrive before the molecule, because
 * showing a molecule registers this view with it. Menu actions later call back into the controller
 * to change format, import text or remove the view.
 */
package beldetia.marvin.modules;

import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.util.StringTokenizer;

import unnamed.EditorController;
import unnamed.EventReceiver;
import unnamed.Molecule;

public class EditMolfileFrame
  extends Frame
  implements EventReceiver
{
  private EditorController listener;
  private TextArea textArea;
  private int exportMode;
  private Molecule molecule;
  private MenuItem writeItem, importItem, closeItem;
  private String[] formatNames;
  private CheckboxMenuItem[] formatItems;
  private int formatIndex;

  public EditMolfileFrame () {
    setTitle("Edit Molecule File");
    MenuBar mb = new MenuBar();
    setMenuBar(mb);
    Menu m;

    m = new Menu("File");
    mb.add(m);  
    m.add(writeItem = new MenuItem("Write to Console"));
    m.add(importItem = new MenuItem("Import"));
    m.add(closeItem = new MenuItem("Close"));
    
    mb.add(m = new Menu("Format"));      
    
    setLayout(new GridLayout(1, 1));
    add(textArea = new TextArea(40, 80));
    textArea.setFont(new Font("Courier", Font.PLAIN, 12));
    
    StringTokenizer st;
    // Tokens alternate between a menu label and the format name passed to exportToFormat, so the
    // 16 tokens yield 8 pairs (count >> 1).
    String s = "MDL mol/mol/Compressed mol/csmol/Sybyl mol/sybyl/CML (verbose)/cml:1/CML (compact)/cml:0/POV-Ray/pov/SMILES (unique)/smiles/XYZ/xyz";

    st = new StringTokenizer(s, "/");
    int count = 0;
    while (st.hasMoreTokens()) {
      st.nextToken();
      count++;
    }

    formatItems = new CheckboxMenuItem[count >> 1];
    formatNames = new String[count >> 1];
    
    st = new StringTokenizer(s, "/");
    for (int i = 0; i < (count >> 1); i++) {
      // only export
      if ( i ==3){
        m.add(new MenuItem("-"));
        m.add("Export only:");
      }
      m.add(formatItems[i] = new CheckboxMenuItem(st.nextToken()));            
      formatNames[i] = st.nextToken();
    }
  }
  
  public Object setInput(Object o) {        
    if (o != null) {
      if (o instanceof EditorController) {
        // registering to listener
        listener = (EditorController)o;
      }
      else if (o instanceof String) {
        // selecting format
        String s = (String)o;
        // An unknown name matches nothing and leaves the current selection unchanged.
        for (int i = 0; i < formatNames.length; i++){
          if ( s.equals(formatNames[i]) ){
            formatItems[formatIndex].setState(false);
            formatIndex = i;
            formatItems[i].setState(true);
            break;
          }          
        }         
      }
      else if (o instanceof Molecule) {
        // viewed molecule
        pack();
        molecule = (Molecule)o;
        // The export uses the current formatIndex, which stays 0 (the first pair) until a format
        // is chosen.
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
  
  // unregisters from listener
  private final void unregisterView(){
    listener.removeView(this);
    listener.disposeView(this);                            
  }

  public final boolean handleEvent(Event e) {
    if (e.id == Event.WINDOW_DESTROY) {
      unregisterView();
    
      return true;
    }
    return super.handleEvent(e);
  }
  
  public boolean action(Event e, Object o) {
    Object src = e.target;

    if (src == writeItem) {
      System.out.println(textArea.getText());
    }
    else if (src == importItem) {
      // The view is removed first, then the edited text goes to the controller with the mode last
      // set through setInput.
      unregisterView();
      listener.importText(textArea.getText(), exportMode);
    }
    else if (src == closeItem) {
      unregisterView();
    }
    else {
      // Any other target is checked against the format items; the old cursor is saved so it can be
      // restored after the re-export.
      int cursorType = getCursorType();
      setCursor(Frame.WAIT_CURSOR);
      
      for (int i = 0; i < formatItems.length; i++)
        if (src == formatItems[i]) {
          formatItems[formatIndex].setState(false);
          formatIndex = i;
          formatItems[i].setState(true);
          textArea.setText(molecule.exportToFormat(formatNames[i]));
          listener.setFormat(formatNames[i]);
        }
      setCursor(cursorType);
    }
    return false;
  }
}
