package unnamed;

import java.applet.Applet;
import java.awt.Window;
import java.net.URL;

/**
 * A program that owns the AWT molecule file, About and error windows.
 */
public interface EditorController {
  void registerView(Window w);

  void removeView(Window w);

  void disposeView(Window w);

  void importText(String text, int mode);

  void setFormat(String format);

  String getProgramName();

  URL getHelpURL();

  Applet getApplet();

  void showWindow(Window w);

  void hideWindow(Window w);

  void removeWindow(Window w);
}
