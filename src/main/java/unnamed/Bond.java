package unnamed;

/**
 * An edge between two vertices.
 */
public interface Bond {
  Atom getOtherEnd(Vertex v);

  double getLength();
}
