/*
 * Runs JavaScript calls for an applet by delegating to a NetscapeJavaScripter module created on
 * first use. The Applet must be passed before the first String, since it is handed to that module
 * when the module is created. When the JSObject class cannot be loaded, an exception frame module
 * shows a message instead. The frame's module name depends on the applet's class name.
 */
package beldetia.marvin.modules;

import java.applet.Applet;

import unnamed.EventReceiver;
import unnamed.Exporter;

public class JavaScripter extends Exporter {
  private Applet applet;
  private Exporter netscapeScripter;
  private String exceptionFrameName;

  public Object process(Object obj) {
    if (obj instanceof Applet) {
      applet = (Applet)obj;
      if (obj.getClass().getName().equals("JMView")) {
        exceptionFrameName = "ExceptionJFrame";
      }
      else {
        exceptionFrameName = "ExceptionFrame";
      }
    }
    else if (obj instanceof String) {
      String fun = (String)obj;
      synchronized(this) {
        if (netscapeScripter == null) {
          try {
            Class.forName("netscape.javascript.JSObject");
            netscapeScripter =
              (Exporter)Exporter.createModule("NetscapeJavaScripter");
            netscapeScripter.process(applet);
          }
          catch (ClassNotFoundException e) {
            EventReceiver eventReceiver =
            (EventReceiver)Exporter.createModule(exceptionFrameName);
            eventReceiver.setInput(
              "Sorry, applets cannot call JavaScript functions in this\n"+
              "web browser.\n"+
              "\n"+
              "Please try another. These are known to work:\n"+
              "- Netscape Navigator 3 or later\n"+
              "- MS Explorer 4 or later\n");
            eventReceiver.setInput(e);
            return null;
          }
        }
      }
      // The first three characters of the string are dropped before forwarding; a string shorter
      // than three throws StringIndexOutOfBoundsException. If creation failed earlier,
      // netscapeScripter stays null and creation is retried on the next call.
      netscapeScripter.process(fun.substring(3));
    }
    return null;
  }
}
