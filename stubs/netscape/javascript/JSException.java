/*
 * Stand-in for the web page's JavaScript bridge (netscape.javascript): the error of a failed
 * script call.
 */
package netscape.javascript;

public class JSException extends RuntimeException {
  public JSException(String message) {
    super(message);
  }
}
