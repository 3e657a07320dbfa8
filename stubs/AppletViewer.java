/*
 * Stand-in for the web browser page that hosts the AWT applets. It gives an applet its
 * parameters (name=value arguments; plain arguments are molecule files, passed as "mol1",
 * "mol2", ...), the current directory as document and code base, and an applet context whose
 * showDocument and showStatus print what they were asked. The applet runs in a window: init and
 * start when shown, stop and destroy when the window is closed.
 *
 * Start: java AppletViewer unnamed.MView a.mol b.smi 'link=js:hello()'
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletViewer implements AppletStub, AppletContext {
  private Applet applet;
  private Hashtable params;
  private Hashtable streams = new Hashtable();
  private URL base;

  public AppletViewer(Applet applet, Hashtable params, URL base) {
    this.applet = applet;
    this.params = params;
    this.base = base;
  }

  public static void main(String[] args) throws Exception {
    Hashtable params = new Hashtable();
    int n = 0;
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0) {
        params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
      }
      else {
        n++;
        params.put("mol" + n, args[i]);
      }
    }
    // the current directory; File.toURI ends a directory's URL with "/"
    URL base = new File(System.getProperty("user.dir")).toURI().toURL();
    final Applet applet = (Applet)Class.forName(args[0]).newInstance();
    applet.setStub(new AppletViewer(applet, params, base));

    final Frame frame = new Frame(args[0]);
    frame.add("Center", applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    applet.init();
    applet.start();
    frame.pack();
    // An applet with nothing to lay out (an empty FlowLayout asks for its 10x10 gaps alone)
    // gets the size a page would give it.
    Dimension d = applet.getPreferredSize();
    if (d.width <= 10 || d.height <= 10) {
      frame.setSize(400, 300);
    }
    frame.setVisible(true);
  }

  // AppletStub

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  public String getParameter(String name) {
    return (String)params.get(name.toLowerCase());
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    applet.setSize(width, height);
  }

  // AppletContext

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return applet;
  }

  public Enumeration getApplets() {
    Vector v = new Vector();
    v.addElement(applet);
    return v.elements();
  }

  public void showDocument(URL url) {
    System.out.println("showDocument: " + url);
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument: " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("showStatus: " + status);
  }

  public void setStream(String key, InputStream stream) {
    streams.put(key, stream);
  }

  public InputStream getStream(String key) {
    return (InputStream)streams.get(key);
  }

  public Iterator getStreamKeys() {
    return streams.keySet().iterator();
  }
}
