package unnamed;

import java.util.Vector;

/**
 * A graph node holding the edges (bonds) that touch it.
 */
public class Vertex {
  protected Vector edges = new Vector();

  public Vector getEdges() {
    return edges;
  }

  public Vector getBonds() {
    return edges;
  }

  /**
   * Adds this vertex and every vertex reachable from it through edges to v, each once.
   */
  public void collectConnected(Vector v) {
    Vector stack = new Vector();
    stack.addElement(this);
    while (!stack.isEmpty()) {
      Vertex a = (Vertex) stack.lastElement();
      stack.removeElementAt(stack.size() - 1);
      if (v.contains(a))
        continue;
      v.addElement(a);
      for (int i = 0; i < a.edges.size(); i++)
        stack.addElement(((Bond) a.edges.elementAt(i)).getOtherEnd(a));
    }
  }
}
