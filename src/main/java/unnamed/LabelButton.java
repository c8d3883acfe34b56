/*
 * Button drawn as a sprite with a centred label, optionally owning a ContentLayer placed in the
 * space the button leaves free. setLayout sizes and positions the button, lays out the child, then
 * calls setTitle. setTitle renders the sprite that paint needs, so layout must happen before the
 * first paint. While the child is selected it receives touches; otherwise touches become an action
 * on the listener set with setListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LabelButton extends Widget implements Menuable {
  private ContentLayer child;
  private String text;
  private String label;
  private String subtitle;
  private String hint;
  private RfbFont font;
  private RfbFont selectedFont;
  private boolean selected;
  private boolean alignRight;
  /**
   * Unlabelled background; sprite is rebuilt from it with the label drawn on each setTitle.
   */
  private Sprite baseSprite;
  private Sprite sprite;
  private KeyListener handler;
  private int handlerId;
  private int pressX;
  private int pressY;
  /**
   * Natural size of the background image, kept so that rotation can swap it without losing the
   * original.
   */
  private int height;
  private int width;
  private boolean flipped;

  public LabelButton(String text, String hint, RfbFont font, boolean alignRight, Image sprite) {
    init(text, null, hint, font, alignRight, sprite, null);
  }

  public LabelButton(String title,
    String subtitle,
    String hint,
    RfbFont font,
    boolean alignRight,
    Image sprite,
    ContentLayer menu) {
    init(title, subtitle, hint, font, alignRight, sprite, menu);
  }

  private void init(String text, String subtitle, String hint, RfbFont font, boolean alignRight, Image sprite,
    ContentLayer menu) {
    this.text = text;
    this.subtitle = subtitle;
    this.hint = hint;
    this.font = font;
    this.alignRight = alignRight;
    this.baseSprite = new Sprite(sprite);
    this.child = menu;

    this.width = sprite.getWidth();
    this.height = sprite.getHeight();

    // Right-aligned buttons use the background mirrored horizontally.
    if (alignRight) {
      baseSprite.setPosition(width - 1, 0);
      baseSprite.setTransform(Sprite.TRANS_MIRROR);
    }
  }

  public void setLayout(int xAlloc, int yAlloc, int wAlloc, int hAlloc, boolean rotating) {
    this.flipped = rotating;

    // Example for a 40x20 image in a 240x320 area: rotated, the button becomes 20x40 at x 220. It
    // sits at y 0 when right-aligned or y 280 otherwise, and the child gets the remaining 220x320.
    if (rotating) {
      setWidth(height);
      setHeight(width);
      setX(wAlloc - getWidth());

      if (alignRight) {
        setY(0);
      } else {
        setY(hAlloc - getHeight());
      }

      if (child != null) {
        child.layout(0, 0, wAlloc - getWidth(), hAlloc, rotating);
      }
    } else {
      // Unrotated, the same image stays 40x20 at y 300, at x 200 when right-aligned or x 0
      // otherwise, and the child gets 240x300 above it.
      setWidth(width);
      setHeight(height);
      setY(hAlloc - getHeight());

      if (alignRight) {
        setX(wAlloc - getWidth());
      } else {
        setX(0);
      }

      if (child != null) {
        child.layout(0, 0, wAlloc, hAlloc - getHeight(), rotating);
      }
    }

    // Redraws the label sprite now that position and orientation are known.
    setTitle(text);
  }

  public void paint(Graphics g) {
    g.setClip(getX(), getY(), getWidth(), getHeight());
    sprite.paint(g);

    if (child != null) {
      child.paint(g);
    }
  }

  public boolean handleKey(int keyCode, int gameAction) {
    // While busy, keys are refused rather than passed on.
    if (selected) {
      return false;
    } else if (child == null) {
      return handler.handleKey(keyCode, gameAction, handlerId);
    } else {
      return child.handleKey(keyCode, gameAction);
    }
  }

  public boolean isInteractive() {
    return true;
  }

  public boolean onDrag(int x, int y) {
    return false;
  }

  public boolean onPress(int x, int y) {
    if ((child != null) && child.isSelected()) {
      return child.onPress(x, y);
    } else if ((x >= getX()) && (x <= (getX() + getWidth())) && (y >= getY()) && (y <= (getY() + getHeight()))) {
      this.pressX = x;
      this.pressY = y;

      return true;
    } else {
      this.pressX = -1;
      return false;
    }
  }

  public boolean onRelease(int x, int y) {
    if ((child != null) && child.isSelected()) {
      return child.onRelease(x, y);
    } else if (pressX < 0) {
      return false;
    }

    // A release counts as a tap only within 10 pixels of the press on both axes; a slide further
    // away is swallowed without any action.
    if ((x >= (pressX - 10)) && (x <= (pressX + 10)) && (y >= (pressY - 10)) && (y <= (pressY + 10))) {
      if (child == null) {
        // Without a child, the tap is reported to the handler as game action 2001, or 2002 for a
        // right-aligned button, with key code 0.
        int action = 2001;

        if (alignRight) {
          action = 2002;
        }

        handler.handleKey(0, action, handlerId);
      } else {
        // With a child, the tap hands focus to the child menu and marks this button focused.
        this.child.setFocused(true);
        this.setFocused(true);
      }
    }

    // Cleared after every handled release, so a release without a new press is ignored.
    this.pressX = -1;

    return true;
  }

  public ContentLayer getMenu() {
    return child;
  }

  public void setMenu(ContentLayer menu) {
    this.child = menu;
  }

  public void setListener(KeyListener handler, int id) {
    this.handler = handler;
    this.handlerId = id;
  }

  public boolean isSelected() {
    return ((child != null) && child.isSelected());
  }

  public void setSubtitle(String text) {
    this.text = text;
  }

  public void setTitle(String title) {
    this.label = title;

    // Renders into a fresh image of the original unrotated size. For example, a 40-pixel-wide
    // image and a 24-pixel label put the text at x 8.
    Image renderImage = Image.createImage(width, height);
    baseSprite.paint(renderImage.getGraphics());

    RfbFont renderFont = font;

    // The busy font comes from setFont, so it must be set before setTitle runs while busy.
    if (this.selected) {
      renderFont = this.selectedFont;
    }

    renderFont.drawString(renderImage.getGraphics(), (width - renderFont.stringWidth(this.label)) / 2,
      (height - renderFont.getHeight()) / 2, this.label, Graphics.LEFT | Graphics.TOP);

    this.sprite = new Sprite(renderImage);

    if (flipped) {
      // Rotated buttons turn the rendered image by 270 degrees to match the swapped width and
      // height set in setLayout.
      sprite.setTransform(Sprite.TRANS_ROT270);
    }

    // Uses the current x and y, which is why setLayout sets the position before calling setTitle.
    sprite.setPosition(getX(), getY());
  }

  public String getTitle() {
    return text;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getHint() {
    return hint;
  }

  public void setBusy(boolean selected) {
    this.selected = selected;
  }

  public void setFont(RfbFont selectedFont) {
    this.selectedFont = selectedFont;
  }
}
