/*
 * Builds and shows an about window once it receives the Host: a centered title row, several text
 * rows, and a row of three link buttons laid out on one GridBagLayout. Releasing the mouse on a
 * button opens a page. The help button opens the Help module when there is no applet and the
 * applet context otherwise. The other buttons use the applet context, or fall back to a
 * reflectively loaded browser launcher. Closing the window asks the host to hide and release it.
 */
package beldetia.marvin.modules;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import unnamed.EventReceiver;
import unnamed.Exporter;
import unnamed.Host;
import unnamed.QueryButton;

/**
 *  This class displays an about dialog.
 */
public class JAbout extends JFrame
implements EventReceiver, WindowListener, MouseListener, HyperlinkListener {
    private Host     host;
    private URL      url;
    private QueryButton helpLink,marvinLink,companyLink;

    public Object setInput(Object obj) {
      if (obj instanceof Host) {
        host = (Host)obj;
        Container contentPane = getContentPane();

        String title = host.getProgramName();

        setTitle("About " + title + " " + "2.2");
        // Colors are packed as 0xRRGGBB: the background is (224,224,224), a light grey, and the
        // foreground is (64,64,128), a dark bluish grey.
        contentPane.setBackground(new Color((224<<16)+(224<<8)+224));
        contentPane.setForeground(new Color((64<<16)+(64<<8)+128));

        GridBagLayout grid = new GridBagLayout();
        contentPane.setLayout(grid);
        GridBagConstraints c = new GridBagConstraints();

        // One constraints object is reused for every component; title and text rows stay in column
        // 0 spanning all 3 columns, and only gridy, and later gridx and gridwidth, are changed.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        Font titleFont = new Font("Times",Font.BOLD,24);
        Font subtitleFont = new Font("Times",Font.BOLD,18);
        Font bodyFont = new Font("Times",Font.BOLD,14);
        Font smallFont = new Font("Times",Font.BOLD,12);
        JComponent com;

        com = new JLabel(title + " " + "2.2",SwingConstants.CENTER);
        com.setFont(titleFont);
        grid.setConstraints(com,c);
        contentPane.add(com);


        // each label line is followed by a line selecting its font: "s" small, otherwise normal
        String s = " \ns\n" +
        "Java 1.1/Swing version\n" +
        "n\n" +
        " \ns\n" +
        "Copyright (C) 1998-2000 Example Labs Inc.\ns\n" +
        " \ns\n" +
        "http://www.labs.example/marvin" + "\ns\n" +
        " \ns";

        // Tokens are read two per loop: a label, then its font selector, so the count must be
        // even. StringTokenizer skips empty tokens, so a blank row is written as a single space;
        // an empty line would shift the pairing. The 14 tokens give 7 rows at gridy 1 to 7.
        StringTokenizer st = new StringTokenizer(s,"\n");
        while (st.hasMoreTokens()) {
          com = new JLabel(st.nextToken(),SwingConstants.CENTER);
          c.gridy++;
          s = st.nextToken();
          if (s.equals("s")) {
            com.setFont(smallFont);
          }
          else {
            com.setFont(bodyFont);
          }
          grid.setConstraints(com, c);
          contentPane.add(com);
        }

        // The button row sits below the last text row (gridy 8 with seven text rows), one column
        // each at gridx 0, 1 and 2.
        c.gridy++;
        c.gridwidth = 1;
        helpLink = new QueryButton("Help");
        helpLink.setFont(bodyFont);
        helpLink.addMouseListener(this);
        grid.setConstraints(helpLink,c);
        contentPane.add(helpLink);
        c.gridx = 1;
        marvinLink = new QueryButton("Marvin");
        marvinLink.setFont(bodyFont);
        marvinLink.addMouseListener(this);
        grid.setConstraints(marvinLink,c);
        contentPane.add(marvinLink);
        c.gridx = 2;
        companyLink = new QueryButton("Example Labs");
        companyLink.setFont(bodyFont);
        companyLink.addMouseListener(this);
        grid.setConstraints(companyLink,c);
        contentPane.add(companyLink);
        pack();

        addWindowListener(this);

        host.showWindow(this);
      }
      else if (obj instanceof URL) url = (URL)obj;
      return null;
    }

    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    public void mouseClicked(MouseEvent evt) {}
    public void mousePressed(MouseEvent evt) {}
    /**
     * Acts on release, not click. The source button picks the URL, and the page is then shown
     * through the applet context when running as an applet, or through a browser launcher
     * otherwise.
     */
    public void mouseReleased(MouseEvent evt) {
      Object obj = evt.getSource();
      URL url = null;
      try {
        if (obj == companyLink) {
          url = new URL("http://www.labs.example");
        }
        else if (obj == marvinLink) {
          url = new URL("http://www.labs.example/marvin");
        }
        else if (obj == helpLink) {
          url = host.getHelpUrl();
          // Without an applet the help page opens in a Help module instead: the Host is passed
          // before the URL, as Help requires, and the wait cursor is shown while the module is
          // created.
          if (host.getApplet() == null) {
            Cursor oldcursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            EventReceiver eventReceiver =
            (EventReceiver)Exporter.createModule("Help");
            eventReceiver.setInput(host);
            eventReceiver.setInput(url);
            setCursor(oldcursor);
            return;
          }
        }
      }
      catch (MalformedURLException e) {}
      if (url != null) {
        Applet applet = host.getApplet();
        if (applet != null) {
          applet.getAppletContext().showDocument(url,"_blank");
        }
        else {
          // The launcher class is found and its static openURL(String) is called by reflection;
          // any failure, including the class being absent, is ignored.
          try {
            Class browserLauncher =
              Class.forName("beldetia.edu.stanford.ejalbert.BrowserLauncher");
            Method method = browserLauncher.getMethod("openURL",
              new Class[]{String.class});
            method.invoke(null, new Object[]{url.toString()});
          }
          catch (Exception e) {
            ; //do nothing
          }
        }
      }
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
     * Frame-targeted links are handled by the HTML document itself; other links replace the page
     * in the same pane. An unknown host is ignored silently, while any other failure is printed.
     */
    public void hyperlinkUpdate(HyperlinkEvent event) {
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

        JEditorPane editor = (JEditorPane)event.getSource();

        if (event instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)event;
          HTMLDocument doc = (HTMLDocument)editor.getDocument();
          doc.processHTMLFrameHyperlinkEvent(evt);
        }
        else {
          try {
            editor.setPage(event.getURL());
          }
          catch (UnknownHostException io) {}
          catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }
    }
}
