/*
 * Shows one molecule view in its own window and routes its menu commands to a shared view model.
 * setInput must first receive a Vector holding the view id, the ViewModel and the MolProvider.
 * That call registers the frame for model property changes and builds the menus, which later
 * commands and listeners rely on. Menu clicks reach actionPerformed, which handles close, print,
 * copy and paste itself and hands other items to the model together with the provider's current
 * molecule. Closing the window or choosing Close sets the model's view mode for this view id to 0
 * and hides the frame rather than disposing it.
 */
package beldetia.marvin.modules;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import unnamed.EventReceiver;
import unnamed.MolProvider;
import unnamed.Exporter;
import unnamed.ViewModel;
import unnamed.ViewTools;
import unnamed.Molecule;

/**
* Window for visualising the molecule.
*/
public final class MViewJFrame extends JFrame implements EventReceiver, ActionListener,
                                                         WindowListener, PropertyChangeListener {

	private ViewModel model;
	/**
	 * Index of the view this frame shows; it is passed with every model call so the model acts on
	 * that view.
	 */
	private int viewId;
	private JCheckBoxMenuItem rotateItem;
	private MolProvider molProvider;
	
	private JMenuItem pasteItem;


	public MViewJFrame() {
		addWindowListener(this);
	}

	/**
	 * Dispatches on the input's type. A Vector configures the frame, a Molecule sets the title,
	 * and "startrot" or "stoprot" set the rotation check box, which exists only after the Vector
	 * call has built the menus. Returns null in every case.
	 */
	@Override
	public Object setInput(Object data) {
		if (data instanceof Vector) {
			Enumeration e = ((Vector) data).elements();
			Object o = e.nextElement();
			if (o instanceof Integer) {
				viewId = ((Integer) o).intValue();
				// The Vector order is fixed: view id, then model, then molecule provider.
				model = (ViewModel) e.nextElement();
				((ViewTools) model).addPropertyChangeListener(this);
				molProvider = (MolProvider) e.nextElement();
				buildMenus();

			}

		} else if (data instanceof Molecule) {
			Molecule m = (Molecule) data;
			String title = (m == null) ? "" : m.getProperty("name");
			// A missing or empty "name" property falls back to the default MarvinView title.
			setTitle((title.length() == 0) ? "MarvinView " + "2.2" : title);

		} else if (data.equals("startrot")) {
			rotateItem.setSelected(true);

		} else if (data.equals("stoprot")) {
			rotateItem.setSelected(false);
		}
		return null;
	}

	public void buildMenus() {
		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);
		JMenu menu;
		JMenuItem mi[];

		//file
		menu = new JMenu("File");
		menu.setMnemonic('F');
		// The middle field of each group, such as "print" or "close", matches a name that
		// actionPerformed compares against.
		ViewTools.createMenuItems("Print/print/P/Close/close/C", menu, this, false);
		menubar.add(menu);

		//edit
		menu = new JMenu("Edit");
		menu.setMnemonic('E');
		mi = ViewTools.createMenuItems("Copy/copy/C/Paste/paste/P/-/Structure/msketch/S/Molecule File/molfile/M",
						  menu, this, false);
		// Paste is the second item in the Edit spec, so mi[1] is kept for propertyChange to toggle
		// later; it starts enabled only when the model's editable value is nonzero.
		pasteItem = mi[1];
		pasteItem.setEnabled(model.getEditable() != 0);
		menubar.add(menu);

		//view
		menu = new JMenu("View");
		menu.setMnemonic('V');
		((ViewTools) model).addViewMenuItems(menu, this);
		// The returned check box is kept so that setInput's "startrot" and "stoprot" can update
		// it.
		rotateItem = model.addRotationItem(menu, this, viewId);
		menu.addSeparator();
		((ViewTools) model).addOptionMenuItems(menu, this);
		menubar.add(menu);

		//help
		menu = new JMenu("Help");
		menu.setMnemonic('H');
		ViewTools.createMenuItems("Help/help/H/About.../about/A", menu, this, false);
		menubar.add(menu);
		// Swing's JMenuBar.setHelpMenu throws an Error in standard implementations, so the failure
		// is swallowed and Help stays an ordinary last menu.
		try {
			menubar.setHelpMenu(menu);
		} catch (Error e) {
		}
		// A 1x1 grid makes a single added component fill the content pane.
		getContentPane().setLayout(new GridLayout(1, 1));
	};

	// WindowListener interface ***********************************************
	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowOpened(WindowEvent e) {}

	/**
	* Hides the window. Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowClosing(WindowEvent e) {
		// Sets this view's mode to 0 in the model before hiding; the frame is only hidden, so its
		// menus and listener registration remain for reuse.
		model.setViewMode(0, viewId);
		setVisible(false);
	}

	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowClosed(WindowEvent e) {}
	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowIconified(WindowEvent e) {}
	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowDeiconified(WindowEvent e) {}
	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowActivated(WindowEvent e) {}
	/**
	* Due to the <tt>WindowListener</tt> interface.
	*/
	@Override
	public void windowDeactivated(WindowEvent e) {}

	/**
	 * Fetches the current molecule first, shows a wait cursor while the command runs and restores
	 * the previous cursor afterwards. Only Component sources are handled, and names other than the
	 * four below go to the model with the molecule and view id.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		Molecule m = (Molecule) molProvider.receive("getMol");
		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (source instanceof Component) {
			String name = ((Component) source).getName();
			name = (name == null) ? "" : name;
			if (name.equals("close")) {
				setVisible(false);
				model.setViewMode(0, viewId);

			} else if (name.equals("print")) {
				// The Print exporter receives scale, display mode, molecule and finally this
				// frame, in that order. The cursor is restored before the last call, and the early
				// return skips the closing restore.
				Exporter printer = (Exporter) Exporter.load("Print");
				printer.process(new Double(((ViewTools) model).getScale()));
				printer.process(new Integer(((ViewTools) model).getMode()));
				printer.process(m);
				setCursor(cursor);
				printer.process(this);
				return;

			} else if (name.equals("copy")) {
				// Puts the molecule on the clipboard as molfile text.
				ViewTools.copyToClipboard(m.exportAs("mol"));

			} else if (name.equals("paste")) {
				String s = ViewTools.getClipboardText();
				// A null clipboard text skips the paste.
				if (s != null) {
					model.paste(viewId, s);
				}
			} else {
				model.handleAction(m, source, viewId);
			}
		}
		setCursor(cursor);
	}

	// PropertyChangeListener interface ***************************************
	/**
	* Due to the <tt>PropertyChangeListener</tt> interface.
	* @throws java.lang.NullPointerException if <code>e</code> is null
	*/
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		Object newValue = e.getNewValue();

		// Keeps the Paste item in step with the model's editable value, using the same nonzero
		// rule as buildMenus; other properties and non-Integer values are ignored.
		if (prop.equals("editable")) {
			if (newValue instanceof Integer) {
				pasteItem.setEnabled(((Integer) newValue).intValue() != 0);
			}
		}
	}
}
