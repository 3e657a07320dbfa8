package unnamed;

import java.applet.Applet;

/**
 * The AWT viewer as the sketcher module sees it.
 */
public interface MolContainer {
  int getViewCount();

  boolean isNew(int cell);

  void loadMolecule(String command);

  void setViewMode(int state, int cell);

  Molecule getMolecule(int cell);

  Applet getOwner();
}
