/*
 * Shows HTML help pages in a scrollable, read-only editor pane inside its own frame. The Host must
 * be passed to setInput before the URL, because the URL branch builds the window and then hands it
 * to host.showWindow. Activated links on the same host as the starting page load in place. Links
 * to any other host are passed to the external browser helper. Closing the window asks the host to
 * hide and release it.
 */
package beldetia.marvin.modules;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import unnamed.Browser;
import unnamed.EventReceiver;
import unnamed.Host;

public class Help extends JFrame implements EventReceiver,WindowListener,HyperlinkListener {
    /**
     * The page first passed in; never updated when links are followed, so its host keeps bounding
     * in-pane navigation for the life of the window.
     */
    private URL currentUrl;
    private Host host;

    public Object setInput(Object obj) {
      if (obj instanceof Host) {
        host = (Host)obj;
      }
      else if (obj instanceof URL) {
        URL url = currentUrl = (URL)obj;
        JEditorPane pane = new JEditorPane();
        try {
          pane.setPage(url);
        }
        catch (IOException e) {
          // On a load failure the pane shows a red HTML message naming the URL; setContentType
          // comes before setText so the text is parsed as HTML rather than shown as plain text.
          StringBuffer sb = new StringBuffer();
          sb.append(
            "<html><body><font SIZE=\"+2\" COLOR=\"#ff0000\">Cannot load page ");
          sb.append(url.toString());
          sb.append("</font></body></html>");
          pane.setContentType("text/html");
          pane.setText(sb.toString());
        }
        pane.setEditable(false);
        pane.addHyperlinkListener(this);

        JComponent ui = new JScrollPane(pane);
        ui.setPreferredSize(new Dimension(600,450));

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridLayout(1,1));
        contentPane.add(ui);
        pack();
        addWindowListener(this);
        setTitle("Marvin Help");
        // Needs host to have been set by an earlier Host input; otherwise this call throws
        // NullPointerException.
        host.showWindow(this);
      }
      return null;
    }

    public void windowOpened(WindowEvent winEvent) {
    }

    public synchronized void windowClosing(WindowEvent winEvent) {
      host.hideWindow(this);
      host.releaseWindow(this);
    }

    public void windowClosed(WindowEvent winEvent) {
    }

    public void windowIconified(WindowEvent winEvent) {
    }

    public void windowDeiconified(WindowEvent winEvent) {
    }

    public void windowActivated(WindowEvent winEvent) {
    }

    public void windowDeactivated(WindowEvent winEvent) {
    }

	/**
	 * Only link activation navigates; ENTERED and EXITED switch the frame cursor between hand and
	 * default so links look clickable.
	 */
	public void hyperlinkUpdate(HyperlinkEvent event) {
		HyperlinkEvent.EventType type = event.getEventType();
		if (type == HyperlinkEvent.EventType.ACTIVATED) {

			JEditorPane editor = (JEditorPane)event.getSource();

			if (event instanceof HTMLFrameHyperlinkEvent) {
				HTMLDocument doc = (HTMLDocument)editor.getDocument();
				doc.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent)event);
			}
			else {
				try {
					URL url = event.getURL();
					// Do not go out of the html set
					if (url.getHost().equals(currentUrl.getHost())) {
						editor.setPage(url);
					}
					// Links to other hosts are handed over to the browser helper
					else {
						Browser.openUrl(url.toString());
					}
				}
				catch (IOException io) {
					io.printStackTrace();
				}
			}
		}
		else if (type == HyperlinkEvent.EventType.ENTERED) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else if (type == HyperlinkEvent.EventType.EXITED) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
