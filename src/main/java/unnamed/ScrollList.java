/*
 * Scrollable list of fixed-height rows that subclasses paint one at a time, with a scroll bar
 * drawn when the rows overflow the view. scrollOffset is measured in pixels from the top of the
 * content, and clampScroll keeps the selected row inside the view. Up and down keys move the
 * selection with wraparound, skipping any indices set by setSkipIndices. Fire and digit keys, and
 * taps on a row, go to the listener along with listenerArg.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollList extends TouchRegion {
  public int selectedIndex = 0, scrollOffset = 0;
  public int contentHeight;
  private SliderControl scrollBar;
  public boolean scrolled = false;
  public KeyListener listener;
  public byte listenerArg;
  private int backgroundColor = 0xffffff;
  private int[] skipIndices;

  /**
   * The selection always moves forward at least once, wrapping past the end; with 5 rows,
   * selection 4 and skip {0}, it lands on 1.
   */
  public void setSkipIndices(int[] skipIndices) {
    this.skipIndices = skipIndices;
    int i = nextIndex(selectedIndex);
    while (!isSelectable(i)) {
      i = nextIndex(i);
    }
    selectedIndex = i;
  }

  public ScrollList() {
    setFocusable(true);
    scrollBar = Host.getInstance().getRootScreen();
  }

  public abstract int paintItem(Graphics g, int index);

  public abstract int getItemCount();

  public abstract int getItemHeight();

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    clampScroll();
    clampContent();
    contentHeight = getItemCount() * getItemHeight();
    scrollBar.setBounds(x, y, width, height);
  }

  // Sets up the scroll bar range and bounds when the content is taller than the list.
  public void layoutScrollBar(int x, int y, int width, int height) {
    // With contentHeight 300 and height 100, the range is 0 to 200 and the step is 200 * 100 / 300
    // = 66.
    if (contentHeight > getHeight()) {
      int v = contentHeight - height;
      scrollBar.setMinValue(0);
      scrollBar.setMaxValue(v);
      scrollBar.setStepSize((v * height) / contentHeight);
      scrollBar.setBounds(x, y, width, height);
    }
  }

  public int scrollBarX() {
    return getWidth() - scrollBar.getWidth();
  }

  public void clampSelection() {
    while (selectedIndex >= getItemCount()) {
      --selectedIndex;
    }
  }

  public void paint(Graphics g) {
    g.setClip(getX(), getY(), getWidth(), getHeight());

    int itemHeight = getItemHeight();
    // With itemHeight 20, scrollOffset 30 and height 100, firstItem is 1 and lastItem is (30 + 100
    // + 19) / 20 = 7, so rows 1 to 6 are painted, and row 1 starts 10 pixels above the top.
    int firstItem = scrollOffset / itemHeight;
    int lastItem = (scrollOffset + getHeight() + itemHeight - 1) / itemHeight;
    int endItem = getItemCount();

    if (endItem > lastItem) {
      endItem = lastItem;
    }
    int listH = getItemCount() * itemHeight;
    int itemWidth = getWidth();
    if (listH > getHeight()) {
      itemWidth -= scrollBar.getWidth();
    }
    int y = getY() + (firstItem * itemHeight) - scrollOffset;


    for (int i = firstItem; i < endItem; ++i) {
      // Clip to the visible part of this item
      int ry = y;

      if (ry < getY()) {
        ry = getY();
      }
      g.setClip(getX(), ry, itemWidth, itemHeight);
      // Each row is painted with the origin at its own top-left corner, and the translation is
      // undone after the row.
      g.translate(getX(), y);
      paintItem(g, i);
      g.translate(-getX(), -y);
      y += itemHeight;
    }

    // When the rows do not fill the list, the space below the last row is filled with the
    // background colour.
    if (listH < getHeight()) {
      int fy = getY() + listH;
      int fh = getHeight() - listH;
      g.setClip(getX(), fy, getWidth(), fh);
      g.setColor(backgroundColor);
      g.fillRect(getX(), fy, getWidth(), fh + 1);
    }
    g.setClip(scrollBar.getX(), scrollBar.getY(), scrollBar.getWidth(), scrollBar.getHeight());
    if (listH > getHeight()) {
      scrollBar.paint(g);
    } else {
      g.setColor(backgroundColor);
      g.fillRect(scrollBar.getX(), scrollBar.getY(), scrollBar.getWidth() + 1,
                 scrollBar.getHeight() + 1);
    }
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public int getBackgroundColor() { return backgroundColor; }

  /**
   * Returns false for left, right and other keys, so the containing screen can move focus.
   */
  public boolean handleKey(int keyCode, int action) {
    if (action == GameCanvas.UP) {
      int i = prevIndex(selectedIndex);
      while (!isSelectable(i)) {
        i = prevIndex(i);
      }
      selectIndex(i);
      return true;
    } else if (action == GameCanvas.DOWN) {
      int i = nextIndex(selectedIndex);
      while (!isSelectable(i)) {
        i = nextIndex(i);
      }
      selectIndex(i);
      return true;
    } else if (action == GameCanvas.FIRE
               || (keyCode >= GameCanvas.KEY_NUM0 && keyCode <= GameCanvas.KEY_NUM9)) {
      if (listener != null) {
        listener.handleKey(keyCode, action, listenerArg);
      }
      return true;
    }
    return false;
  }

  private int nextIndex(int index) {
    return (index < getItemCount() - 1 ? index + 1 : 0);
  }

  private int prevIndex(int index) {
    return (index > 0 ? index - 1 : getItemCount() - 1);
  }

  private boolean isSelectable(int index) {
    if (skipIndices == null) return true;
    for (int i = 0; i < skipIndices.length; i++) {
      if (skipIndices[i] == index) {
        return false;
      }
    }
    return true;
  }

  public void selectIndex(int index) {
    this.selectedIndex = index;
    clampScroll();
    scrollBar.setValue(scrollOffset);
  }

  public boolean onPress(int x, int y) {
    if (hitTest(x, y)) {
      // With itemHeight 20 and scrollOffset 30, a press 25 pixels below the top gives row 1 + (25
      // + 10) / 20 = 2.
      int itemHeight = getItemHeight();
      int firstItem = scrollOffset / itemHeight;
      // Row under the touch point, measured from the top of the first partly visible row. A press
      // below the last row keeps the selection.
      int item = firstItem + (y - getY() + scrollOffset % itemHeight) / getItemHeight();
      if (item < getItemCount()) {
        selectedIndex = item;
      }
      GameCanvas.requestRepaint();
      return true;
    }
    // A miss clears pressX, and onDrag scrolls only while pressX is positive.
    pressX = 0;
    return false;
  }

  public boolean onDrag(int x, int y) {
    if (pressX > 0) {
      scrolled = true;
      if (contentHeight > getHeight()) {
        // A move of more than two thirds of a row, 12 pixels for 20-pixel rows, scrolls one row,
        // and pressY is then reset, so each further move of that size scrolls another row;
        // dragging down moves toward the top.
        if (y > pressY + (getItemHeight() / 3) * 2) {
          pressY = y;
          scrollOffset -= getItemHeight();
          if (scrollOffset < 0) {
            scrollOffset = 0;
          }
          scrollBar.setValue(scrollOffset);
          GameCanvas.getInstance().repaint();
          return true;
        } else if (y < pressY - (getItemHeight() / 3) * 2) {
          if (scrollOffset == contentHeight - getHeight()) {
            return true;
          }
          scrollOffset += getItemHeight();
          if (scrollOffset > contentHeight - getHeight()) {
            scrollOffset = contentHeight - getHeight();
          }
          pressY = y;
          scrollBar.setValue(scrollOffset);
          GameCanvas.getInstance().repaint();
          return true;
        }
      }
    }
    return false;
  }

  public boolean onRelease(int x, int y) {
    if (isNear(x, y, 10)) {
      int itemHeight = getItemHeight();
      int firstItem = scrollOffset / itemHeight;
      int item = firstItem + (y - getY() + scrollOffset % itemHeight) / getItemHeight();
      // A tap below the last row selects and fires nothing.
      if (item >= getItemCount()) {
        return true;
      }
      selectedIndex = item;
      if (listener != null) {
        // Taps reach the listener as FIRE with key code 0, and a repaint is requested only if the
        // listener reports that it handled the tap.
        if (listener.handleKey(0, GameCanvas.FIRE, listenerArg)) {
          GameCanvas.requestRepaint();
        }
      }
      return true;
    }
    return false;
  }

  public void clampScroll() {
    // With itemHeight 20, height 100 and selection 7, the row spans 140 to 160, so an offset of 0
    // becomes 160 - 100 = 60 to bring its bottom into view.
    int i = selectedIndex * getItemHeight();
    if (i < scrollOffset) scrollOffset = i;
    i = (selectedIndex + 1) * getItemHeight() - getHeight();
    if (i > scrollOffset) scrollOffset = i;
  }

  public void clampContent() {
    // When the content fits in the view, c is not positive and the offset falls back to 0.
    int c = contentHeight - getHeight();
    if (scrollOffset > c) {
      if (c > 0) {
        scrollOffset = c;
      } else {
        scrollOffset = 0;
      }
    }
  }

  public void setListener(KeyListener listener, byte listenerArg) {
    this.listener = listener;
    this.listenerArg = listenerArg;
  }

  public SliderControl getScrollBar() { return scrollBar; }
}
