/*
 * Prints an AWT container or a molecule through an AWT print job, driven by the objects passed to
 * process. Double, Integer and Molecule arguments set the scale, style and molecule. The first
 * Container is only stored when neither a molecule nor a container is held. A later Container
 * triggers printing: its enclosing Frame hosts the print dialog, and the page gets either the
 * stored container, painted child by child, or the molecule drawn through a RangeScale, centred in
 * both cases.
 */
package beldetia.marvin.modules;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Properties;

import unnamed.Exporter;
import unnamed.Molecule;
import unnamed.RangeScale;

public class Print extends Exporter
{
	/** Creates a new instance of Print */
	public Print ()
	{
		// Default scale for molecule printing, replaced by any Double passed to process.
		scale = 0.4;
	}

	public Object process (Object obj)
	{
		if (obj instanceof Container) {
			// With a molecule already set, even the first Container prints at once instead of
			// being stored.
			if (molecule == null && container == null &&
					obj instanceof Container)	// the first container is only stored
				container = (Container)obj;
			else {
				Component frame;
				for (frame = (Container)obj; frame != null && !(frame instanceof Frame); frame = frame.getParent());
				PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob ((Frame)frame,
					"", new Properties());
				// A null job means no job was started, as when the user cancels the dialog, and
				// nothing is printed.
				if (printJob != null) {
					Graphics g = printJob.getGraphics ();
					Dimension pageSize = printJob.getPageDimension ();
					if (container != null) {
						Dimension size = container.getSize ();
						// Centres the drawing: a page 612 wide and a container 400 wide give an x
						// offset of 106.
						g.translate ((pageSize.width - size.width) / 2,
									(pageSize.height - size.height) / 2);
						process (g);
					}
					else if (molecule != null) {
						RangeScale r = new RangeScale ();
						r.setScale (scale);
						r.setBackground (Color.white);
						r.setStyle (style);
						r.setMolecule (molecule, false);
						// The 0.9 factor shrinks the fitted size so the molecule keeps a margin on
						// the page.
						r.setMagnification (0.9 * r.fitScale (pageSize));
						Rectangle size = r.getBounds ();
						g.translate ((pageSize.width - size.width) / 2,
								(pageSize.height - size.height) / 2);
						r.paint (g, molecule);
					}
					g.dispose ();
					printJob.end ();
				}
			}
		}
		else if (obj instanceof Graphics) {
			if (container != null) {
				paintContainer (container, (Graphics)obj);
			}
		}
		else if (obj instanceof Double)
			scale = ((Double)obj).doubleValue ();
		else if (obj instanceof Integer)
			style = ((Integer)obj).intValue ();
		else if (obj instanceof Molecule)
			molecule = (Molecule)obj;
		return null;
	}

	/**
	 * Each child is painted at its own location, and the translation is undone afterwards so that
	 * every child is placed relative to the container's origin.
	 */
	private static void paintContainer (Container container, Graphics g)
	{
		g.setColor (container.getBackground ());
		Dimension size = container.getSize ();
		g.fillRect (0, 0, size.width, size.height);
		Component [] components = container.getComponents ();
		for (int i = 0; i < components.length; i++) {
			Point p = components [i].getLocation ();
			g.translate (p.x, p.y);
			components [i].paint (g);
			g.translate (-p.x, -p.y);
		}
	}

	private Frame frame;
	private double scale;
	private int style;
	private Container container;
	private Molecule molecule;
}
