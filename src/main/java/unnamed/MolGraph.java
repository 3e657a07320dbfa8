package unnamed;

/**
 * A molecule seen as a graph of atoms and edges.
 */
public interface MolGraph {
  int getEdgeCount();

  boolean containsBond(AtomProperty b);
}
