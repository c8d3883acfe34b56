/*
 * Draws list rows from one multi-frame sprite: an end cap at the left, an optional mirrored cap at
 * the right, and repeated middle tiles between. Everything stops at the scroll bar. Frames 0 and 1
 * are the normal cap and tile; frames 2 and 3 are the selected ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class SpriteStrip extends ScrollList {
  private static final MirrorDetector theme = MirrorDetector.getInstance();
  private final int tileHeight;
  private final int tileWidth;
  private final Sprite sprite;

  public SpriteStrip(Sprite sprite) {
    this.sprite = sprite;
    this.tileHeight = sprite.getHeight();
    this.tileWidth = sprite.getWidth();
  }

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    layoutScrollBar(x, y, width, height);
  }

  public int getItemHeight() {
    return tileHeight;
  }

  public int paintItem(Graphics g, int index) {
    // Always paints at y 0 and returns 0.
    paintAll(g, 0, (getSelectedIndex() == index));

    return 0;
  }

  public void paintTiles(Graphics g, int start, int end, int y, boolean selected) {
    sprite.setTransform(Sprite.TRANS_NONE);
    sprite.setFrame(selected ? 3 : 1);

    // Example with tiles 10 wide from 10 to 45: tiles land at 10, 20, 30 and 40. Because 35 is not
    // a multiple of 10, one more tile is drawn at 35 so that the last one ends at 45.
    for (int x = start; x < end; x += tileWidth) {
      sprite.setPosition(x, y);
      sprite.paint(g);
    }

    if (((end - start) % tileWidth) != 0) {
      sprite.setPosition((end - tileWidth), y);
      sprite.paint(g);
    }
  }

  public void paintEnds(Graphics g, int left, int right, int y, boolean selected) {
    sprite.setTransform(Sprite.TRANS_NONE);
    sprite.setFrame(selected ? 2 : 0);
    sprite.setPosition(left, y);
    sprite.paint(g);

    int mirrorIndex = (selected ? 2 : 0);
    int customMirrorCoordinate = theme.mirrorCoordinate(mirrorIndex, 3);

    // A result of -1 leaves the right end without a cap.
    if (customMirrorCoordinate != -1) {
      sprite.setTransform(Sprite.TRANS_MIRROR);
      sprite.setFrame(customMirrorCoordinate);
      sprite.setPosition((right - tileWidth), y);
      sprite.paint(g);
    }
  }

  public void paintAll(Graphics g, int y, boolean selected) {
    int rightEnd = scrollBarX();

    paintEnds(g, 0, rightEnd, y, selected);
    // Middle tiles fill the space between the two caps, one tile width in from each side.
    paintTiles(g, tileWidth, (rightEnd - tileWidth), y, selected);
  }
}
