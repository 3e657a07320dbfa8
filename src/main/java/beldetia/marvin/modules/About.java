/*
 * Shows an about window for the editor. setInput, given the editor controller, lays out a title,
 * three text lines and three link buttons in a grid, then hands the frame to the controller to
 * show; given a URL it only stores it. A click on a button opens a page through the controller's
 * applet context. Closing the window hides it and removes it from the controller.
 */
package beldetia.marvin.modules;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import unnamed.EditorController;
import unnamed.EventReceiver;
import unnamed.ElementButton;

public class About extends Frame implements EventReceiver {

  private EditorController host;
  private URL url;
  private ElementButton companyLink, helpLink, marvinLink;

  /**
   * Returns null for every argument, and any other argument type is ignored. The controller must
   * arrive before any event does, since handleEvent and mouseUp dereference host.
   */
  public Object setInput(Object arg) {
    if (arg instanceof EditorController) {
      host = (EditorController) arg;
      String editorName = host.getProgramName();
      setTitle ("About " + editorName + " " + "2.2");
      setBackground(new Color(0xe0e0e0));
      setForeground(new Color(0x404080));

      GridBagLayout grid = new GridBagLayout();
      setLayout(grid);
      GridBagConstraints constr = new GridBagConstraints();
      // Column 0, three columns wide and stretched horizontally, so the title and text rows span
      // the full width above the three buttons.
      constr.gridx = 0;
      constr.gridy = 0;
      constr.gridwidth = 3;
      constr.weightx = 1;
      constr.fill = GridBagConstraints.HORIZONTAL;
      constr.anchor = GridBagConstraints.CENTER;

      Font titleFont = new Font("Times", Font.BOLD, 24),
           subtitleFont = new Font("Times", Font.BOLD, 18),
					 bodyFont = new Font("Times", Font.BOLD, 14),
					 smallFont = new Font("Times", Font.BOLD, 12);

      Label l = new Label(editorName + " " + "2.2", Label.CENTER);
      l.setFont(titleFont);
      grid.setConstraints(l, constr);
      add(l);

					String versionStr = "Java 1.0/AWT version";
					String copyStr = "Copyright (C) 1998-2000 ExampleSoft Ltd.";
					String linkStr = "http://www.examplesoft.example/marvin";
			// each line is followed by a font flag: "s" small, anything else normal
			StringTokenizer st =
			  new StringTokenizer(versionStr + "\n" +
			                      "n" + "\n" + copyStr + "\n"
													+ "s" + "\n" +linkStr+"\n"+"s"+"\n", "\n");
			// Each pass takes two tokens, the text and its font flag, and moves down one row, so
			// the token string must hold an even count.
			while (st.hasMoreTokens()) {
			  l = new Label(st.nextToken(), Label.CENTER);
				constr.gridy++;
				l.setFont(st.nextToken().equals("s") ? smallFont : bodyFont);
				grid.setConstraints(l, constr);
				add(l);
			}

      constr.gridy++;
      // The buttons share one row, one column each, at gridx 0, 1 and 2.
      constr.gridwidth = 1;
      helpLink = new ElementButton("Help");
      helpLink.setFont(bodyFont);
      grid.setConstraints(helpLink, constr);
      add(helpLink);
      constr.gridx = 1;
      marvinLink = new ElementButton("Marvin");
      marvinLink.setFont(bodyFont);
      grid.setConstraints(marvinLink, constr);
      add(marvinLink);
      constr.gridx = 2;
      companyLink = new ElementButton("ExampleSoft");
      companyLink.setFont(bodyFont);
      grid.setConstraints(companyLink, constr);
      add(companyLink);
      pack();
      host.showWindow(this);
    }
    else if (arg instanceof URL)
	    url = (URL) arg;
    return null;
  }

  public boolean handleEvent(Event evt) {
    if (evt.id == Event.WINDOW_DESTROY) {
      host.hideWindow(this);
			host.removeWindow(this);
      return true;
    }
		return super.handleEvent(evt);
  }

  public boolean mouseUp(Event evt, int x, int y) {
    Object ev = evt.target;
    // This local url hides the field set by setInput.
    URL url = null;
    // A malformed address is swallowed and leaves url null, so nothing opens, but the click is
    // still reported as handled.
    try {
      if (ev == companyLink)
        url = new URL("http://www.examplesoft.example");
      else if (ev == marvinLink)
        url = new URL("http://www.examplesoft.example/marvin");
      else if (ev == helpLink)
	      url = host.getHelpURL();
	  } catch (MalformedURLException ex) {
    }
    if (url != null)
			host.getApplet().getAppletContext().
				showDocument(url, "_blank");
    return true;
  }
}
