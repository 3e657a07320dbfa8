package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A button drawn on a canvas: its label, or its molecule when one is given with a renderer. A
 * toggle button flips its state on mouse down; a plain one is pressed while the mouse is down.
 * The AWT 1.0 mouse events go on to the parent window.
 */
public class ElementButton extends Canvas {
  private String label;
  private boolean toggle;
  private boolean pressed;
  private String description;
  private Molecule query;
  private RangeScale renderer;
  /** 0 a flat button, 1 a blank placeholder, 2 a raised button. */
  private int style;

  public ElementButton(String label) {
    this(label, false);
  }

  public ElementButton(String label, boolean toggle) {
    this.label = label;
    this.toggle = toggle;
  }

  /**
   * The state change of a press; the Swing button calls it before its listeners run.
   */
  protected void press(boolean down) {
    if (!isEnabled() || style == 1)
      return;
    if (toggle) {
      if (down)
        pressed = !pressed;
    } else
      pressed = down;
    repaint();
  }

  /**
   * A blank placeholder keeps its events: hovering or clicking it does nothing.
   */
  public boolean handleEvent(Event e) {
    return style == 1 || super.handleEvent(e);
  }

  public boolean mouseDown(Event e, int x, int y) {
    press(true);
    return false;
  }

  public boolean mouseUp(Event e, int x, int y) {
    press(false);
    return false;
  }

  public boolean isPressed() { return pressed; }
  public boolean isSelected() { return pressed; }
  public boolean isHighlighted() { return pressed; }

  public void setSelected(boolean b) {
    pressed = b;
    repaint();
  }

  public void setHighlighted(boolean b) {
    setSelected(b);
  }

  /**
   * The text shown for the button; every caller gives the same text twice.
   */
  public void setDescription(String d, String same) {
    description = d;
  }

  public String getDescription() { return description; }

  public void setInfo(String d, String d2) { setDescription(d, d2); }
  public String getInfo() { return getDescription(); }

  /**
   * The button's molecule, drawn with r when r is given, else the label is drawn.
   */
  public void setQuery(Molecule m, RangeScale r) {
    query = m;
    renderer = r;
    repaint();
  }

  public Molecule getQuery() { return query; }

  public void setMolecule(Molecule m, RangeScale r) { setQuery(m, r); }
  public Molecule getMolecule() { return getQuery(); }

  public void setStyle(int s) {
    style = s;
    repaint();
  }

  public void setTextAlignment(int s) { setStyle(s); }

  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int w = (fm == null) ? 8 * label.length() : fm.stringWidth(label);
    int h = (fm == null) ? 14 : fm.getHeight();
    if (renderer != null)
      w = Math.max(w, 3 * h);
    return new Dimension(w + 10, h + 6);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    Color back = getBackground() != null ? getBackground() : Color.lightGray;
    g.setColor(style == 1 ? back : pressed ? back.darker() : back);
    g.fillRect(0, 0, d.width, d.height);
    if (style == 1)
      return;
    g.setColor(Color.gray);
    if (style == 2)
      g.draw3DRect(0, 0, d.width - 1, d.height - 1, !pressed);
    else
      g.drawRect(0, 0, d.width - 1, d.height - 1);
    g.setColor(isEnabled() ? (pressed ? Color.white : Color.black) : Color.gray);
    if (query != null && renderer != null) {
      renderer.setMolecule(query, true);
      renderer.setMagnification(renderer.fitScale(d));
      Rectangle r = renderer.getBounds();
      g.translate((d.width - r.width) / 2, (d.height - r.height) / 2);
      renderer.paint(g, query);
    } else {
      FontMetrics fm = g.getFontMetrics();
      g.drawString(label, (d.width - fm.stringWidth(label)) / 2,
                   (d.height + fm.getAscent() - fm.getDescent()) / 2);
    }
  }
}
