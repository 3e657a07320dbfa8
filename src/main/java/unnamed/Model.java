package unnamed;

/**
 * The Swing viewer as the sketcher module sees it.
 */
public interface Model {
  int getCellCount();

  boolean needsUpdate(int cell);

  void processCommand(String command);

  void setCellState(int state, int cell);

  Molecule getMolecule(int cell);
}
