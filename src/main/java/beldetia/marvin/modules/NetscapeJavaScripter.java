/*
 * Takes an Applet or a String through process and always returns null. The Applet is stored and an
 * error-frame name is chosen by the applet's class name. A String is evaluated as JavaScript in
 * that applet's browser window, so the Applet must arrive first. Any failure opens an error frame
 * from Exporter.createFrame, which receives a message and then the exception.
 */
package beldetia.marvin.modules;

import java.applet.Applet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import unnamed.EventReceiver;
import unnamed.Exporter;

public final class NetscapeJavaScripter extends Exporter {
	private	String	exceptionFrameName;
	private	Applet	applet;

	public Object process(Object param) {
        if (param instanceof Applet) {
			applet = (Applet) param;
            // Only an exact runtime class name of "JMView" selects the "ExceptionJFrame" name.
            if (param.getClass().getName().equals("JMView")) {
				exceptionFrameName = "ExceptionJFrame";
            } else {
				exceptionFrameName = "ExceptionFrame";
            }
		}	else if (param instanceof String) {
			String javaScript = (String) param;
            try {
                JSObject window = JSObject.getWindow(applet);
                window.eval(javaScript);
            } catch (Exception ex) {
                // Exceptions from both getWindow and eval end up here; a JSException gets a
                // different lead-in message from any other exception.
                final EventReceiver exceptionFrame = (EventReceiver) Exporter.createFrame(exceptionFrameName);
                String preMessage;
                if (ex instanceof JSException) {
					preMessage = "ERROR: cannot JavaScript\n\nMAYSCRIPT was probably omitted.\nSee the stack trace for details.\n";
                } else {
					preMessage = "ERROR: cannot JavaScript\n\nMaybe you have a buggy web browser like Netscape 4.6.\nIf so, please upgrade to Netscape 4.61 or later.\nIf you found this bug in an other browser, please let us\nknow it, and send the stack trace to support@vendor.example\n";
				}
				exceptionFrame.setInput(preMessage);
				exceptionFrame.setInput(ex);
			}
		}
		return null;
	}
}
