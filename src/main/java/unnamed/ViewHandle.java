package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A cell of the viewer: draws the cell's molecule, answers "getMol" with it, and hands clicks
 * to the viewer (a double click opens the cell's window, a single click follows the link).
 */
public class ViewHandle extends Canvas implements MolProvider {
  private MView viewer;
  private int cell;
  private Molecule molecule;

  public ViewHandle(MView viewer, int cell) {
    this.viewer = viewer;
    this.cell = cell;
    setBackground(Color.white);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
          ViewHandle.this.viewer.openWindow(ViewHandle.this.cell);
        else if (e.getClickCount() == 1)
          ViewHandle.this.viewer.followLink();
      }
    });
  }

  /**
   * The cell's molecule, loaded first when it is needed for the first time.
   */
  public Molecule getMolecule() {
    if (molecule == null)
      viewer.loadMolecule(String.valueOf(-cell - 1));
    return molecule;
  }

  public boolean isNew() {
    return molecule == null;
  }

  public void setMolecule(Molecule m) {
    molecule = m;
    repaint();
  }

  public Object request(Object r) {
    return "getMol".equals(r) ? getMolecule() : null;
  }

  public Object receive(Object r) {
    return request(r);
  }

  public Dimension getPreferredSize() {
    return new Dimension(200, 200);
  }

  public void paint(Graphics g) {
    Molecule m = getMolecule();
    Dimension d = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    RangeScale r = new RangeScale();
    r.setStyle(viewer.getMode());
    r.setMolecule(m, false);
    double fit = r.fitScale(d);
    r.setScale(viewer.getScale());
    r.setMagnification(fit);
    Rectangle b = r.getBounds();
    g.translate((d.width - b.width) / 2, (d.height - b.height) / 2);
    r.paint(g, m);
  }
}
