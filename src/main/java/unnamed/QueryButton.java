package unnamed;

import java.awt.event.MouseEvent;

/**
 * The button of the Swing windows, which listen to it: the state changes before the listeners
 * hear of the press or release.
 */
public class QueryButton extends ElementButton {
  public QueryButton(String label) {
    super(label);
  }

  public QueryButton(String label, boolean toggle) {
    super(label, toggle);
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
      press(true);
    else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      press(false);
    super.processMouseEvent(e);
  }
}
