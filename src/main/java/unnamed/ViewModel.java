package unnamed;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * The Swing viewer as its cell windows see it.
 */
public interface ViewModel {
  JCheckBoxMenuItem addRotationItem(JMenu menu, ActionListener l, int cell);

  int getEditable();

  void handleAction(Molecule m, Object item, int cell);

  void paste(int cell, String text);

  void setViewMode(int state, int cell);
}
