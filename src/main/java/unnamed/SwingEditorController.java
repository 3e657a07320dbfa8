package unnamed;

import java.awt.Window;

/**
 * A program that owns the Swing molecule file window.
 */
public interface SwingEditorController {
  void registerView(Window w);

  void removeView(Window w);

  void disposeView(Window w);

  void importText(String text, int mode);

  void setFormat(String format);
}
