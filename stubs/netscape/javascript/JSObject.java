/*
 * Stand-in for the web page's JavaScript bridge (netscape.javascript), which a browser hands to
 * its applets. It compiles with the program and is used when the JDK's own bridge module is left
 * out (java --limit-modules java.se). Each call prints what it was asked.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
  /**
   * The window of the page that holds the applet.
   */
  public static JSObject getWindow(Applet applet) throws JSException {
    return new JSObject();
  }

  /**
   * Runs a script in the page: here, prints it.
   */
  public Object eval(String script) throws JSException {
    System.out.println("JavaScript: " + script);
    return null;
  }
}
