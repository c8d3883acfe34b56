/*
 * Abstract screen showing a scrolling list in which row 0 is a header of its own height and every
 * other row has the list's item height. An anonymous SpriteStrip subclass does the row layout,
 * scrolling, painting and touch hit-testing, and asks the subclass for the row count and for row
 * painting. A selection on the list or the left button reaches onSelect, and the right button
 * reaches onBack. setHeader must be called before the list is laid out or painted, since both read
 * headerRow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class ScrollableListScreen extends FramedScreen implements KeyListener {
  public SpriteStrip list;
  public final RfbFont font = Fonts.getOnlyFont();
  public Selectable headerRow;

  public ScrollableListScreen(String title, Sprite sprite, ScreenComponent frame) {
    super(frame, title);
    // All row geometry treats the header as replacing one ordinary row. Row 0 spans 0 to
    // headerHeight, and row r > 0 starts at headerHeight + (r - 1) * itemHeight.
    this.list = new SpriteStrip(sprite) {
      public int itemWidth;
      private final ScrollableListScreen owner = ScrollableListScreen.this;

      public int getRowCount() {
        return this.owner.getRowCount();
      }

      public int getItemCount() {
        return getRowCount();
      }

      public int paintItem(Graphics g, int index) {
        super.paintItem(g, index);
        this.owner.paintRow(g, index);
        return 0;
      }

      public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.owner.headerRow.setBounds(0, 0, this.scrollBarX(), height);
        // For 5 rows, item height 20 and header 30: 5 * 20 + 30 - 20 = 110.
        this.contentHeight = this.getRowCount() * this.getItemHeight() + this.owner.headerRow.getHeight() - this.getItemHeight();
        this.itemWidth = this.getWidth();
        // The scroll bar's width is taken from the row width only when content overflows.
        if (this.contentHeight > this.getHeight()) {
          this.itemWidth -= this.getScrollBar().getWidth();
        }

      }

      // Scrolls just enough to show the selected row. With header 30, item height 20, view 50 and
      // row 3 selected, the row's top is 70. An offset of 0 therefore becomes 70 + 20 - 50 = 40.
      public void clampScroll() {
        int offset = 0;
        if (this.selectedIndex != 0) {
          offset = this.selectedIndex * this.getItemHeight() + this.owner.headerRow.getHeight() - this.getItemHeight();
        }

        if (offset < this.scrollOffset) {
          this.scrollOffset = offset;
        }

        offset += super.getItemHeight() - this.getHeight();
        if (offset > this.scrollOffset) {
          this.scrollOffset = offset;
        }

      }

      public void clampContent() {
        // This is the largest offset that still fills the view. When content fits it is zero or
        // less, and the offset resets to 0. Offsets already in range are left alone.
        int maxOffset = this.getRowCount() * this.getItemHeight() + this.owner.headerRow.getHeight() - this.getItemHeight() - this.getHeight();
        if (this.scrollOffset > maxOffset) {
          if (maxOffset > 0) {
            this.scrollOffset = maxOffset;
          } else {
            this.scrollOffset = 0;
          }
        }

      }

      public void paint(Graphics g) {
        SliderControl scrollBar = this.getScrollBar();
        g.setClip(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        if (this.selectedIndex == 0) {
          this.owner.headerRow.setFocused(true);
        } else {
          this.owner.headerRow.setFocused(false);
        }

        int firstRow = 0;
        // firstRow is counted from the header's end and can start a row early. Such a row falls
        // outside the clip.
        if (this.scrollOffset > this.owner.headerRow.getHeight()) {
          firstRow = (this.scrollOffset - this.owner.headerRow.getHeight()) / this.getItemHeight();
        }

        // Exclusive end row. Offset 0, header 30, view 100 and item 20 give (0 - 30 + 100 + 19) /
        // 20 + 1 = 5, so rows 0 to 4 are painted.
        int visibleEnd = (this.scrollOffset - this.owner.headerRow.getHeight() + this.getHeight() + this.getItemHeight() - 1) / this.getItemHeight() + 1;
        int lastRow = this.getRowCount();
        if (lastRow > visibleEnd) {
          lastRow = visibleEnd;
        }

        int rowTop = 0;
        if (firstRow > 0) {
          rowTop += this.owner.headerRow.getHeight();
          if (firstRow > 1) {
            rowTop += (firstRow - 1) * this.getItemHeight();
          }
        }

        int rowY = this.getY() + rowTop - this.scrollOffset;

        for(int row = firstRow; row < lastRow; ++row) {
          int clipY = rowY;
          if (rowY < this.getY()) {
            clipY = this.getY();
          }

          int rowHeight = this.getItemHeight();
          if (row == 0) {
            rowHeight = this.owner.headerRow.getHeight();
          }

          // Each row is clipped to its own height and painted with the origin moved to the row's
          // top-left, then the origin is restored.
          g.setClip(this.getX(), clipY, this.itemWidth, rowHeight);
          g.translate(this.getX(), rowY);
          this.paintItem(g, row);
          g.translate(-this.getX(), -rowY);
          if (row == 0) {
            rowY += this.owner.headerRow.getHeight();
          } else {
            rowY += this.getItemHeight();
          }
        }

        // Space below short content is filled with the list's background colour.
        if (this.contentHeight < this.getHeight()) {
          int fillY = this.getY() + this.contentHeight;
          int fillHeight = this.getHeight() - this.contentHeight;
          g.setClip(this.getX(), fillY, this.getWidth(), fillHeight);
          g.setColor(this.owner.list.getBackgroundColor());
          g.fillRect(this.getX(), fillY, this.getWidth(), fillHeight + 1);
        }

        g.setClip(scrollBar.getX(), scrollBar.getY(), scrollBar.getWidth(), scrollBar.getHeight());
        // The scroll bar is drawn only when content overflows; otherwise its area is painted over
        // with the background.
        if (this.contentHeight > this.getHeight()) {
          scrollBar.paint(g);
        } else {
          g.setColor(this.owner.list.getBackgroundColor());
          g.fillRect(scrollBar.getX(), scrollBar.getY(), scrollBar.getWidth() + 1, scrollBar.getHeight() + 1);
        }

      }

      // A press only moves the selection and repaints; activation happens on release. Row bounds
      // are inclusive at both ends, so a point on a boundary picks the upper row.
      public boolean onPress(int x, int y) {
        if (this.hitTest(x, y)) {
          int offset = y - this.getY() + this.scrollOffset;
          int rowTop = 0;

          for(int row = 0; row < this.getRowCount(); ++row) {
            if (row == 0) {
              if (offset >= 0 && offset <= this.owner.headerRow.getHeight()) {
                this.selectedIndex = row;
                GameCanvas.requestRepaint();
                return true;
              }

              rowTop += this.owner.headerRow.getHeight();
            } else {
              if (offset >= rowTop && offset <= rowTop + this.getItemHeight()) {
                this.selectedIndex = row;
                GameCanvas.requestRepaint();
                return true;
              }

              rowTop += this.getItemHeight();
            }
          }
        }

        return false;
      }

      public boolean onRelease(int x, int y) {
        // Release passes a margin of 10 to the hit test. The constructor registers this screen
        // with argument 3, so a hit reaches handleKey as action 3 with key 8 and calls onSelect.
        if (this.hitTestWithMargin(x, y, 10)) {
          int offset = y - this.getY() + this.scrollOffset;
          int rowTop = 0;

          for(int row = 0; row < this.getRowCount(); ++row) {
            if (row == 0) {
              if (offset >= 0 && offset <= this.owner.headerRow.getHeight()) {
                this.selectedIndex = row;
                if (this.listener != null && this.listener.handleKey(0, 8, this.listenerArg)) {
                  GameCanvas.requestRepaint();
                }

                return true;
              }

              rowTop += this.owner.headerRow.getHeight();
            } else {
              if (offset >= rowTop && offset <= rowTop + this.getItemHeight()) {
                this.selectedIndex = row;
                if (this.listener != null && this.listener.handleKey(0, 8, this.listenerArg)) {
                  GameCanvas.requestRepaint();
                }

                return true;
              }

              rowTop += this.getItemHeight();
            }
          }
        }

        return false;
      }
    };
    this.addContent(this.list);
    this.list.setListener(this, (byte)3);
    frame.getLeftButton().setListener(this, 1);
    if (frame.getRightButton() != null) {
      frame.getRightButton().setListener(this, 2);
    }

  }

  public void setHeader(Selectable header) {
    this.headerRow = header;
  }

  public void keyRepeated(int keyCode) {
    this.keyPressed(keyCode);
  }

  public int getSelectedRow() {
    return this.list.getSelectedIndex();
  }

  /**
   * Row 0 is the header, so it maps to -1 and row r maps to item r - 1.
   */
  public int getSelectedItemIndex() {
    return this.getSelectedRow() - 1;
  }

  public abstract int getRowCount();

  public abstract void paintRow(Graphics g, int row);

  public void drawCentered(Graphics g, String text, RfbFont textFont) {
    // x centres the text in the current clip. y centres it within one item height, relative to the
    // row origin set by paint.
    int x = g.getClipX() + (g.getClipWidth() - textFont.stringWidth(text)) / 2;
    int y = (this.list.getItemHeight() - textFont.getHeight()) / 2;

    try {
      textFont.drawString(g, x, y, text, 20);
    } catch (RuntimeException e) {
      System.out.println("Couldn't render: " + text);
    }

  }

  public static ScreenComponent createDialog() {
    LabelButton leftButton = new LabelButton(Messages.getMessage(10), null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
    LabelButton rightButton = new LabelButton(Messages.getMessage(11), null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
    return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
  }

  public abstract void onSelect(int index);

  public abstract void onBack();

  public boolean handleKey(int source, int keyCode, int action) {
    // Action 3 comes from the list and action 1 from the left button; either one selects only with
    // key 8 or 2001. Action 2, from the right button, goes back whatever the key.
    if (action == 3 || action == 1) {
      if (keyCode == 8 || keyCode == 2001) {
        this.onSelect(this.list.getSelectedIndex());
        return true;
      }
    } else if (action == 2) {
      this.onBack();
      return true;
    }

    return false;
  }
}
