/*
 * Draws a focusable row of tile-sprite frames with an icon and two text lines on top. setBounds
 * fixes the row height to the sprite height and places the icon and text; paint fills white, lays
 * edge and middle tiles, then draws icon, title and subtitle. Focus picks frames 2 and 3 instead
 * of 0 and 1, and the right edge is drawn mirrored only when the mirror helper returns a frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Displays a title and subtitle beside an icon. The display is layered over a tiled background.
 */
public class TileTitleItem extends Widget
{
private static final MirrorDetector tileHelper = MirrorDetector.getInstance();

private Image icon;
private int iconY;
private int iconX;
private final Sprite tileSprite;
private final int tileWidth;
private final String title;
private final RfbFont titleFont;
private final String subtitle;
private final RfbFont subtitleFont;
private final int textTopY;
private int textX;


    public TileTitleItem(Image icon, String title, RfbFont titleFont, String subtitle, RfbFont subtitleFont, Sprite tileSprite)
    {
      this.icon = icon;
      this.tileSprite = tileSprite;
      this.tileWidth = tileSprite.getWidth();
      this.title = title;
      this.titleFont = titleFont;
      this.subtitle = subtitle;
      this.subtitleFont = subtitleFont;

      // Centres the title and subtitle block vertically in the tile height; it goes negative when
      // the fonts are taller than the tile.
      textTopY = (tileSprite.getHeight() - subtitleFont.getHeight() - titleFont.getHeight()) / 2;
      setFocusable(true);

      // The icon starts one tile width in, just right of the left edge tile.
      iconX = tileSprite.getWidth();
    }

    public void setBounds(int x, int y, int width, int height)
    {
      // Example: tile 8, icon 24 and width 240 put the text at 8 + 24 + 16 = 48.
      textX = iconX + icon.getWidth() + width / 15;
      iconY = y + (tileSprite.getHeight() - icon.getHeight()) / 2;
      // Height is always the tile sprite's height, whatever height is passed in.
      super.setBounds(x, y, width, tileSprite.getHeight());
    }

    public void paint(Graphics graphics)
    {
      graphics.setColor(0xffffff);
      graphics.fillRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      this.paintBackground(graphics);
      graphics.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
      titleFont.drawString(graphics, textX, getY() + textTopY, title, Graphics.TOP | Graphics.LEFT);
      subtitleFont.drawString(graphics, textX, getY() + textTopY + titleFont.getHeight(), subtitle, Graphics.TOP | Graphics.LEFT);
    }

    public void paintTiles(Graphics graphics, int startX, int endX, int y, boolean focused)
    {
      // The transform is reset because paintEdges may have left the shared sprite mirrored.
      tileSprite.setTransform(Sprite.TRANS_NONE);
      tileSprite.setFrame(focused ? 3 : 1);
      // Example: startX 8, endX 232, tile 10 draws 22 tiles up to 228, then one more at 222 for
      // the 4-pixel remainder.
      for(int x = startX; x + tileWidth <= endX; x += tileWidth)
      {
        tileSprite.setPosition(x, y);
        tileSprite.paint(graphics);
      }
      // Only whole tiles fit in the loop; the gap left before endX gets one more tile flush against it.
      if((endX - startX) % tileWidth != 0)
      {
        tileSprite.setPosition(endX - tileWidth, y);
        tileSprite.paint(graphics);
      }
    }

    public void paintEdges(Graphics graphics, int x, int rightX, int y, boolean focused)
    {
      int normalType = focused ? 2 : 0;
      tileSprite.setTransform(Sprite.TRANS_NONE);
      tileSprite.setFrame(normalType);
      tileSprite.setPosition(x, y);
      tileSprite.paint(graphics);
      // A result of -1 means no mirrored frame, and the right edge is left undrawn.
      int mirrorType = tileHelper.mirrorCoordinate(normalType, 3);
      if(mirrorType != -1)
      {
        tileSprite.setTransform(Sprite.TRANS_MIRROR);
        tileSprite.setFrame(mirrorType);
        tileSprite.setPosition(rightX - tileWidth, y);
        tileSprite.paint(graphics);
      }
    }

    public void paintBackground(Graphics graphics)
    {
      // Edge tiles go at 0 and at the right of the width, and middle tiles fill the span one tile
      // in from each side.
      paintEdges(graphics, 0, getWidth(), getY(), isSelected());
      paintTiles(graphics, tileWidth, getWidth() - tileWidth, getY(), isSelected());
    }
}
