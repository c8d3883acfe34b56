/*
 * Black, non-focusable bar whose height is twice the font height. The title is centred
 * horizontally and drawn half a font height below the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TitleBar extends Widget {
  private String title;
  private final RfbFont font;
  private final int baseline;
  private int titleX;

  public TitleBar(String title, RfbFont font) {
    this.title = title;
    this.font = font;
    this.baseline = (font.getHeight() / 2);

    setFocusable(false);
  }

  public void setBounds(int x, int y, int width, int height) {
    final int titleHeight = font.getHeight() * 2;

    if (title != null) {
      int textWidth = font.stringWidth(title);
      // For example, width 100 and text 40 wide give titleX 30. The requested height is always
      // replaced by twice the font height.
      this.titleX = (width - textWidth) / 2;
    }

    super.setBounds(x, y, width, titleHeight);
  }

  public void paint(Graphics g) {
    g.setClip(getX(), getY(), getWidth(), getHeight());
    g.setColor(0x000000);
    g.fillRect(getX(), getY(), getWidth(), getHeight());

    if (this.title != null) {
      font.drawString(g, titleX, getY() + baseline, this.title, Graphics.LEFT | Graphics.TOP);
    }
  }

  public void setTitle(String title) {
    this.title = title;

    if (this.title != null) {
      int textWidth = this.font.stringWidth(title);
      // Recentres against the current width, so set the bounds first for a correct position.
      this.titleX = (getWidth() - textWidth) / 2;
    }
  }
}
