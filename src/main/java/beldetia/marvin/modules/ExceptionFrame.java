/*
 * AWT error window that shows a message and can switch to the exception's stack trace. setInput
 * stores a String as the message. For an Exception it fills in a message if none is set, captures
 * the stack trace text and shows the window, so a String sent before the Exception replaces the
 * exception's own message. Holding the trace button shows the trace, and releasing it shows the
 * message again. Close or the window's close box hides and disposes the frame.
 */
package beldetia.marvin.modules;

import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import unnamed.ElementButton;
import unnamed.EventReceiver;

/**
 *  Exception Frame.
 */

public class ExceptionFrame
  extends Frame
  implements EventReceiver
{
  private String message;
  private String stackTraceText;

  private TextArea       textArea;
  private ElementButton  closeButton, traceButton;

  public ExceptionFrame () {
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    setLayout(g);
    setTitle("Error");

    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0; gbc.weighty = 1.0;

    gbc.gridx = 0; gbc.gridy = 0;
    add(closeButton = new ElementButton("Close"));
    closeButton.setStyle(2);
    g.setConstraints(closeButton, gbc);

    gbc.gridx = 1;
    add(traceButton = new ElementButton("Stack trace", true));
    traceButton.setStyle(2);
    g.setConstraints(traceButton, gbc);

    gbc.fill    = GridBagConstraints.BOTH;
    gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2;
    add(textArea = new TextArea(15, 60));
    textArea.setEditable(false);
    g.setConstraints(textArea, gbc);

    pack();
  }

  public Object setInput ( Object o) {
    String msg = message;
    if (o instanceof String) msg = (String) o;
    else if (o instanceof Exception) {
      Exception ex = (Exception) o;
      // Falls back first to the exception's own message and then to a fixed text, so the area is
      // never set to null.
      if (msg == null) msg = ex.getMessage();
      if (msg == null) msg = "Unknown error.";
      textArea.setText(msg);

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // The trace is rendered once here and kept, so pressing the trace button only swaps the
      // text.
      ex.printStackTrace(new PrintStream(byteArrayOutputStream));
      byte[] bytes = byteArrayOutputStream.toByteArray();
      StringBuffer buff = new StringBuffer();
      // Each byte becomes the char of its ISO-8859-1 code, the encoding the program runs with.
      for (int i = 0; i < bytes.length; i++) buff.append((char) (bytes[i] & 0xff));
      stackTraceText = buff.toString();
      pack();
      show();
      requestFocus();
    }
    message = msg;
    return null;
  }

  public final boolean mouseDown(Event e, int x, int y) {
    if (e.target == closeButton) {
      hide();
      removeAll();
      dispose();
    }
    else if (e.target == traceButton && traceButton.isPressed()) {
      textArea.setText(stackTraceText);
      pack();
    }
    // Returning true marks the event as handled.
    return true;
  }

  public final boolean mouseUp(Event e, int x, int y) {
    // isPressed is read at release time, and the text goes back to the message only once the
    // button reports that it is not pressed.
    if (e.target == traceButton && !traceButton.isPressed()) {
      textArea.setText(message);
      pack();
    }
    return true;
  }

  public final boolean handleEvent(Event e) {
    if (e.id == Event.WINDOW_DESTROY) {
      hide();
      removeAll();
      dispose();
      return true;
    }
    return super.handleEvent(e);
  }
}
/*----------------------------- END ExceptionFrame --------------------------*/
