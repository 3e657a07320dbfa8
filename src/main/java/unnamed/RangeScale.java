package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The plain renderer: draws a molecule's bonds as lines by order and the symbols of its
 * non-carbon and query atoms with their charges. One unit of molecule space is
 * 100 * scale * magnification pixels; the drawn range is the molecule's extent, or the range
 * given, widened by the margin on every side.
 */
public class RangeScale {
  /** The display modes: lines with hetero atom labels, or every atom labelled. */
  public static final String[] STYLES = {"Wireframe", "Labels"};

  private double scale = 1, magnification = 1, margin = 0.5, fontSize = 60;
  private Color background;
  private int style;
  private boolean fixedRange;
  private double left, top, width, height;

  public RangeScale() {
  }

  /**
   * A fixed range: left and top edge, width and height in molecule space (y grows upwards).
   */
  public RangeScale(double left, double top, double width, double height) {
    fixedRange = true;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  public void setScale(double s) { scale = s; }
  public double getScale() { return scale; }
  public void setMagnification(double m) { magnification = m; }
  public void setMargin(double m) { margin = m; }
  public void setFontSize(double f) { fontSize = f; }
  public void setBackground(Color c) { background = c; }
  public void setStyle(int s) { style = s; }

  /**
   * Prepares a molecule for drawing: gives rough 3D coordinates to one read without any, and,
   * unless keepRange, takes the drawn range from its extent.
   */
  public void setMolecule(Molecule m, boolean keepRange) {
    if ("false".equals(m.getProperty("atoms_have_coordinates")))
      ((Exporter) Exporter.createModule("Atcoor3d")).process(m);
    if (keepRange)
      return;
    fixedRange = false;
    double x0 = 0, x1 = 0, y0 = 0, y1 = 0;
    for (int i = 0; i < m.getAtomCount(); i++) {
      Atom a = m.getAtom(i);
      if (i == 0 || a.x < x0) x0 = a.x;
      if (i == 0 || a.x > x1) x1 = a.x;
      if (i == 0 || a.y < y0) y0 = a.y;
      if (i == 0 || a.y > y1) y1 = a.y;
    }
    left = x0;
    top = y1;
    width = x1 - x0;
    height = y1 - y0;
  }

  private double unit() {
    return 100 * scale * magnification;
  }

  /**
   * The magnification at which the range with its margins fills d.
   */
  public double fitScale(Dimension d) {
    return Math.min(d.width / ((width + 2 * margin) * 100 * scale),
                    d.height / ((height + 2 * margin) * 100 * scale));
  }

  /**
   * The drawing's size in pixels, at the origin.
   */
  public Rectangle getBounds() {
    return new Rectangle(0, 0, (int) Math.ceil((width + 2 * margin) * unit()),
                         (int) Math.ceil((height + 2 * margin) * unit()));
  }

  /**
   * Where an atom is drawn, in the pixels of getBounds.
   */
  public Point project(Atom a) {
    return new Point((int) Math.round((a.x - left + margin) * unit()),
                     (int) Math.round((top + margin - a.y) * unit()));
  }

  public void paint(Graphics g, Molecule m) {
    if (background != null) {
      Rectangle r = getBounds();
      g.setColor(background);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    Font font = new Font("Helvetica", Font.PLAIN, Math.max(1, (int) (fontSize * 0.006 * unit())));
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int labelRadius = fm.getAscent() * 2 / 3;
    for (int i = 0; i < m.getBondCount(); i++) {
      AtomProperty b = m.getBond(i);
      Point p1 = project(b.getAtom1()), p2 = project(b.getAtom2());
      double dx = p2.x - p1.x, dy = p2.y - p1.y, len = Math.sqrt(dx * dx + dy * dy);
      if (len < 1)
        continue;
      // shorten the line where a label is drawn
      double s1 = isLabelled(b.getAtom1()) ? labelRadius / len : 0;
      double s2 = isLabelled(b.getAtom2()) ? labelRadius / len : 0;
      int x1 = (int) (p1.x + dx * s1), y1 = (int) (p1.y + dy * s1);
      int x2 = (int) (p2.x - dx * s2), y2 = (int) (p2.y - dy * s2);
      // perpendicular offset of the other lines of a multiple bond
      int ox = (int) Math.round(-dy / len * unit() * 0.12), oy = (int) Math.round(dx / len * unit() * 0.12);
      g.setColor(Color.black);
      int order = b.getOrder();
      if (order == 1 || order == 3 || order == 0 || order > 4)
        drawLine(g, x1, y1, x2, y2, order == 0 || order > 4);
      if (order == 2 || order == 3) {
        drawLine(g, x1 + ox, y1 + oy, x2 + ox, y2 + oy, false);
        drawLine(g, x1 - ox, y1 - oy, x2 - ox, y2 - oy, false);
      }
      if (order == 4) {
        drawLine(g, x1, y1, x2, y2, false);
        drawLine(g, x1 + ox, y1 + oy, x2 + ox, y2 + oy, true);
      }
    }
    for (int i = 0; i < m.getAtomCount(); i++) {
      Atom a = m.getAtom(i);
      if (!isLabelled(a))
        continue;
      String s = label(a);
      Point p = project(a);
      int w = fm.stringWidth(s);
      if (background != null) {
        g.setColor(background);
        g.fillRect(p.x - w / 2, p.y - fm.getAscent() / 2, w, fm.getAscent());
      }
      g.setColor(a.isPseudo() ? Color.blue : Color.black);
      g.drawString(s, p.x - w / 2, p.y + fm.getAscent() / 2 - 1);
    }
  }

  private boolean isLabelled(Atom a) {
    return style == 1 || a.getAtno() != 6 || a.getCharge() != 0 || a.getAlias() != null
      || a.getQueryFlags() != 0;
  }

  private static String label(Atom a) {
    String s = a.getAlias();
    if (s == null || s.length() == 0)
      s = a.getQueryFlags() != 0 || a.getAtno() == 0 ? a.getSmarts(2) : a.getSymbol();
    int c = a.getCharge();
    if (c != 0)
      s += (Math.abs(c) > 1 ? String.valueOf(Math.abs(c)) : "") + (c > 0 ? "+" : "-");
    return s;
  }

  private static void drawLine(Graphics g, int x1, int y1, int x2, int y2, boolean dashed) {
    if (!dashed) {
      g.drawLine(x1, y1, x2, y2);
      return;
    }
    int n = Math.max(1, (int) (Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / 4));
    for (int i = 0; i < n; i += 2)
      g.drawLine(x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n,
                 x1 + (x2 - x1) * (i + 1) / n, y1 + (y2 - y1) * (i + 1) / n);
  }
}
