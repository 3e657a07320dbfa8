/*
 * Stand-in for the browser-launching library that the About window (JAbout) looks up by name
 * to open a web page from an application. It hands the address on to unnamed.Browser.
 */
package beldetia.edu.stanford.ejalbert;

import unnamed.Browser;

public class BrowserLauncher {
  /**
   * Opens the page in the desktop browser, or prints its address.
   */
  public static void openURL(String url) {
    Browser.openUrl(url);
  }
}
