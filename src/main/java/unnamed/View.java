package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;

/**
 * The AWT viewer as its cell windows see it.
 */
public interface View {
  CheckboxMenuItem addRotationItem(Menu menu, int cell);

  int getStructureCount();

  void handleAction(Molecule m, Object item, int cell);

  void setCellState(int state, int cell);

  void setMolecule(Molecule m, int cell);
}
