/*
 * Lets a Swing program's windows reach their host: its name and help page, its parameter set, its
 * window handling, and its start and stop.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Window;
import java.net.URL;
import java.util.Properties;

/**
 * A Swing program as its windows see it.
 */
public interface Host {
  Applet getApplet();

  URL getHelpUrl();

  String getProgramName();

  void showWindow(Window w);

  void hideWindow(Window w);

  void releaseWindow(Window w);

  Properties getParameters();

  void setParameters(Properties p);

  void initialize();

  void destroy();
}
