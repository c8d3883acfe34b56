/*
 * Focusable container that fills its area with one replaceable content item. It passes painting,
 * keys and touch events to that item, and answers false when it has none. setBounds also reports
 * the size to the settings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenPanel extends TouchRegion {
  private ClickableItem content;

  public ScreenPanel() {
    setFocusable(true);
  }

  public void setBounds(int x, int y, int width, int height) {
    setX(x);
    setY(y);
    setWidth(width);
    setHeight(height);

    if (content != null) {
      content.setBounds(x, y, width, height);
    }

    // relayout below reapplies the bounds to the content without reporting the view size again.
    AppContext.getSettings().setViewSize(width, height);
  }

  public void relayout() {
    if (content != null) {
      content.setBounds(getX(), getY(), getWidth(), getHeight());
    }
  }

  /**
   * New content is not sized here; call relayout after setting it.
   */
  public void setContent(ClickableItem current) {
    this.content = current;
  }

  public Selectable getContent() {
    return content;
  }

  public void paint(Graphics g) {
    if (content != null) {
      content.paint(g);
    }
  }

  public boolean handleKey(int keyCode, int gameAction) {
    if (content != null) {
      return content.handleKey(keyCode, gameAction);
    }

    return false;
  }

  public boolean onDrag(int x, int y) {
    if (content != null) {
      return content.onDrag(x, y);
    }

    return false;
  }

  public boolean onPress(int x, int y) {
    if (content != null) {
      return content.onPress(x, y);
    }

    return false;
  }

  public boolean onRelease(int x, int y) {
    if (content != null) {
      return content.onRelease(x, y);
    }

    return false;
  }
}
