/*
 * Swing error window with a message view, a stack trace view toggled by the trace button, and a
 * Close button. setInput takes a String as the message only while no message is stored yet. An
 * Exception fills in a missing message, captures its stack trace text and makes the window
 * visible. This frame listens for mouse events from both buttons, and closing from the button or
 * the window goes through windowClosing.
 */
package beldetia.marvin.modules;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;

import unnamed.EventReceiver;
import unnamed.QueryButton;

/**
 *  Exception Frame.
 */

public class ExceptionJFrame
  extends JFrame
  implements EventReceiver, MouseListener, WindowListener
{
  private String message;
  private String stackTraceText;

  private TextArea       textArea;
  private QueryButton    closeButton, traceButton;

  public ExceptionJFrame () {
    Container cp = getContentPane();
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    cp.setLayout(g);
    setTitle("Error");
    addWindowListener(this);

    gbc.fill    = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0; gbc.weighty = 1.0;

    gbc.gridx = 0; gbc.gridy = 0;
    cp.add(closeButton = new QueryButton("Close"));
    closeButton.setStyle(2);
    closeButton.addMouseListener(this);
    g.setConstraints(closeButton, gbc);

    gbc.gridx = 1;
    cp.add(traceButton = new QueryButton("Stack trace", true));
    traceButton.setStyle(2);
    traceButton.addMouseListener(this);
    g.setConstraints(traceButton, gbc);

    gbc.fill    = GridBagConstraints.BOTH;
    gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2;
    cp.add(textArea = new TextArea(15, 60));
    textArea.setEditable(false);
    g.setConstraints(textArea, gbc);

    pack();
  }

  public Object setInput (Object o) {
    String msg = message;
    if (msg == null && o instanceof String) msg = (String) o;
    else if (o instanceof Exception) {
      Exception ex = (Exception) o;
      // If no String came first, the exception's message is used, and failing that a fixed text.
      if (msg == null) msg = ex.getMessage();
      if (msg == null) msg = "Unknown error.";
      textArea.setText(msg);

      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // The trace is captured once here; the trace button later just swaps between this text and
      // the message.
      ex.printStackTrace(new PrintStream(byteArrayOutputStream));
      byte[] bytes = byteArrayOutputStream.toByteArray();
      StringBuffer buff = new StringBuffer();
      // Each byte becomes the char of its ISO-8859-1 code, the encoding the program runs with.
      for (int i = 0; i < bytes.length; i++) buff.append((char) (bytes[i] & 0xff));
      stackTraceText = buff.toString();
      pack();
      setVisible(true);
      requestFocus();
    }
    message = msg;
    return null;
  }

  public final void mousePressed(MouseEvent e) {
    Object o = e.getSource();
    // Close reuses windowClosing with a null event, which hides the frame, clears its content pane
    // and disposes it.
    if (o == closeButton)
      windowClosing(null);
    else if (o == traceButton && traceButton.isPressed())  {
      textArea.setText(stackTraceText);
      pack();
    }
  }

  public final void mouseReleased(MouseEvent e) {
    Object o = e.getSource();
    // The text reverts to the message only once the button no longer reports that it is pressed.
    if (o == traceButton && !traceButton.isPressed())  {
      textArea.setText(message);
      pack();
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

  public void windowOpened(WindowEvent e) {}

  /**
   * Does not read its event argument, which lets mousePressed call it with null.
   */
  public synchronized void windowClosing(WindowEvent e) {
    setVisible(false);
    getContentPane().removeAll();
    dispose();
  }

  public void windowClosed(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowActivated(WindowEvent e) {}

  public void windowDeactivated(WindowEvent e) {}
}
/*----------------------------- END ExceptionJFrame --------------------------*/
