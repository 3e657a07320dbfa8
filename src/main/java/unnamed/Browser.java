package unnamed;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address: in the desktop browser where Java's Desktop can browse, otherwise the
 * address is printed on standard output.
 */
public class Browser {
  public static void openUrl(String url) {
    try {
      if (Desktop.isDesktopSupported()
          && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return;
      }
    }
    catch (Exception e) {
      // no browser could take it: the address is printed below
    }
    System.out.println("Open in a browser: " + url);
  }
}
