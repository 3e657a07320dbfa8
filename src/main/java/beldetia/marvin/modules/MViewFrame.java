/*
 * AWT frame holding one view cell, with File, Edit, View and Help menus. A Vector whose first
 * element is an Integer supplies the cell index, View and ViewHandle, and builds the menus; this
 * must come before "startrot" or "stoprot", which update the rotation checkbox. A Molecule sets
 * the window title. Menu actions other than close, copy and paste are passed to the view with the
 * current molecule and cell index.
 */
package beldetia.marvin.modules;

import java.applet.Applet;
import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.EventReceiver;
import unnamed.Molecule;
import unnamed.View;
import unnamed.ViewHandle;
import unnamed.ViewTools;

public final class MViewFrame extends Frame implements EventReceiver {
  private ViewHandle viewHandle;
  private View view;
  private MenuItem closeItem,copyItem,pasteItem;
  private CheckboxMenuItem rotateItem;
  private Applet applet;
  private int viewIndex;

  public Object setInput(Object obj) {
    if (obj instanceof Vector) {
      Enumeration e = ((Vector)obj).elements();
      Object first = e.nextElement();
      // The elements must come in this order: Integer index, View, ViewHandle.
      if (first instanceof Integer) {
        viewIndex = ((Integer)first).intValue();
        view = (View)e.nextElement();
        viewHandle = (ViewHandle)e.nextElement();
        buildMenus();
      }
    }
    else if (obj instanceof Molecule) {
      Molecule mol = (Molecule)obj;
      String title = (mol == null)?
        "":mol.getProperty("name");
      // A molecule with an empty name property gets the default title.
      setTitle((title.length() == 0)?
        "MarvinView "+"2.2":title);
    }
    else if (obj.equals("startrot")) {
      // Only updates the checkbox state to match rotation started elsewhere.
      rotateItem.setState(true);
    }
    else if (obj.equals("stoprot")) {
      rotateItem.setState(false);
    }
    return null;
  }

  private void buildMenus() {
    MenuBar menuBar = new MenuBar();
    setMenuBar(menuBar);

    Menu mnuFile = new Menu("File");
    mnuFile.add(closeItem = new MenuItem("Close"));
    menuBar.add(mnuFile);

    Menu mnuEdit = new Menu("Edit");
    mnuEdit.add(copyItem = new MenuItem("Copy"));
    mnuEdit.add(pasteItem = new MenuItem("Paste"));
    mnuEdit.add(new MenuItem("-"));
    MenuItem structureMI = new MenuItem("Structure");
    // Structure is disabled when the view has no structures.
    structureMI.enable(view.getStructureCount() != 0);
    mnuEdit.add(structureMI);
    mnuEdit.add(new MenuItem("Molecule File"));
    menuBar.add(mnuEdit);

    Menu viewMenu = new Menu("View");
    ((ViewTools)view).addViewItems(viewMenu);
    rotateItem = view.addRotationItem(viewMenu,viewIndex);
    viewMenu.add(new MenuItem("-"));
    ((ViewTools)view).addDisplayItems(viewMenu);
    menuBar.add(viewMenu);

    Menu mnuHelp = new Menu("Help");
    mnuHelp.add(new MenuItem("Help"));
    mnuHelp.add(new MenuItem("About..."));
    menuBar.add(mnuHelp);
    menuBar.setHelpMenu(mnuHelp);

    setLayout(new GridLayout(1,1));
  }

  public boolean handleEvent(Event event) {
    // Closing the window resets the cell state and hides the frame rather than disposing it, the
    // same as the Close item.
    if (event.id == Event.WINDOW_DESTROY  && event.target == this) {
      view.setCellState(0,viewIndex);
      hide();
      return true;
    }
    return super.handleEvent(event);
  }

  public boolean action(Event event, Object what) {
    Object target = event.target;
    // The molecule is fetched on every action, even for items that do not use it.
    Molecule m = (Molecule)viewHandle.request("getMol");
    int cursor = getCursorType();
    setCursor(WAIT_CURSOR);
    if (target == closeItem) {
      view.setCellState(0,viewIndex);
      hide();
    }
    else if (target == copyItem) {
      ViewTools.copyToClipboard(m.toFormat("mol"));
    }
    else if (target == pasteItem) {
      String cbmol = ViewTools.getClipboardText();
      if (cbmol != null) {
        // A non-null but blank clipboard clears the cell by setting a null molecule; a null
        // clipboard changes nothing.
        if (cbmol != null && cbmol.trim().length() != 0) {
          ((ViewTools)view).pasteMolecule(cbmol,viewIndex);
        }
        else {
          view.setMolecule(null,viewIndex);
        }
      }
    }
    else {
      // Covers Structure, Molecule File, Help and About, plus the items added by the view itself.
      view.handleAction(m,target,viewIndex);
    }
    setCursor(cursor);
    return true;
  }
}
