/*
 * Labelled one-line text input, drawn as a label above a framed box, with text entered through a
 * MultitapInput and a shared BlinkingCursor. Gaining focus starts editing at once, and fire
 * toggles editing. While editing, keys other than navigation go to the editor, which returns the
 * new text. Only the tail of the text that fits in the box is shown, and the cursor follows its
 * end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextField extends TouchRegion {
  private String label, text;
  private String visibleText;
  private MultitapInput editor;
  private RfbFont font;
  private int padX, padY;
  private boolean editing;
  private KeyListener listener;
  private int listenerArg;

  public TextField(RfbFont font, String label, String text, int padX, int padY) {
    this.label = label;
    this.text = text;
    this.visibleText = text;
    this.font = font;
    this.padX = padX;
    this.padY = padY;
    this.editor = new MultitapInput();
    setFocusable(true);
  }

  public void lockNumericMode() {
    editor.setLockedMode(2);
  }

  public void setText(String text) {
    this.text = text;
    updateVisibleText();
  }

  public String getText() {
    return text;
  }

  public void setBounds(int x, int y, int width, int height) {
    // The requested height is ignored; with font height 12 and padY 4, the field is 24 + 6 + 8 + 2
    // = 40 pixels tall.
    super.setBounds(x, y, width, font.getHeight() * 2
      + (font.getHeight() / 4) * 2 + 2 * padY + padY / 2);
    updateVisibleText();
  }

  public void paint(Graphics g) {
    // The shared cursor is restarted whenever this field is selected and the cursor is paused.
    if (isSelected() && BlinkingCursor.getInstance().isPaused()) {
      BlinkingCursor.getInstance().start();
    }
    g.setClip(getX(), getY(), getWidth(), getHeight());
    g.setColor(0xffffff);
    g.fillRect(getX(), getY(), getWidth(), getHeight());
    font.drawString(g, getX() + padX, getY() + padY, label, Graphics.LEFT | Graphics.TOP);
    int frameX = getX() + padX,
      frameY = getY() + padY + padY / 2 + font.getHeight(),
      frameW = getWidth() - 1 - 2 * padX,
      frameH = font.getHeight() + (font.getHeight() / 4) * 2;
    g.setColor(0xa4a4a4);
    // A lighter frame, offset by one pixel, gives the box a shadow.
    g.drawRect(frameX + 1, frameY + 1, frameW, frameH);
    g.setColor(0x2E2E2E);
    g.drawRect(frameX, frameY, frameW, frameH);
    if (isSelected()) {
      g.setColor(0xFCEF93);
      g.fillRect(frameX + 2, frameY + 2, frameW - 2, frameH - 2);
    }
    font.drawString(g, frameX + 4, frameY + font.getHeight() / 3, visibleText, Graphics.LEFT | Graphics.TOP);
  }

  public boolean handleKey(int keyCode, int action) {
    // Up and down that come from keys 2 and 8 are not treated as navigation, so those digits still
    // reach the editor.
    if (((action == GameCanvas.DOWN || action == GameCanvas.UP)
        && keyCode != GameCanvas.KEY_NUM8 && keyCode != GameCanvas.KEY_NUM2)
        || action == GameCanvas.RIGHT) {
      // navigation keys are left to the container
    } else if (action == GameCanvas.FIRE) {
      if (editing) {
        hideCursor();
      } else {
        showCursor();
      }
      return true;
    } else if (editing) {
      // Left on an empty field goes back to the container instead of to the editor.
      if (action == GameCanvas.LEFT && visibleText.length() == 0) {
        return false;
      }
      text = editor.handleKey(keyCode, action, text);
      updateVisibleText();
      return true;
    }
    return false;
  }

  public void updateVisibleText() {
    if (font.stringWidth(text) > getWidth() - padX * 3) {
      // Leading characters are dropped one at a time until the rest is narrower than the width
      // minus three paddings.
      for (int i = 1; i < text.length(); ++i) {
        visibleText = text.substring(i);
        if (font.stringWidth(visibleText) < getWidth() - padX * 3) {
          break;
        }
      }
    } else {
      visibleText = text;
    }
    // The shared cursor is moved to follow the visible text width while this field is edited.
    if (editing) {
      BlinkingCursor.getInstance().x = cursorX();
    }
  }

  public void setFocused(boolean focused) {
    if (focused) {
      super.setFocused(true);
      updateVisibleText();
      showCursor();
    } else {
      super.setFocused(false);
      hideCursor();
    }
  }

  public void showCursor() {
    BlinkingCursor.configure(0xfcef93, cursorX(),
      getY() + padY + padY / 2 + font.getHeight() + font.getHeight() / 3,
      font.getHeight() - 1);
    editing = true;
  }

  public void hideCursor() {
    BlinkingCursor.getInstance().stop();
    editing = false;
  }

  private int cursorX() {
    // Text is drawn 4 pixels inside the frame, and the frame starts padX from the left edge; the
    // cursor sits 2 pixels past the end of the text.
    return getX() + font.stringWidth(visibleText) + 2 + 4 + padX;
  }

  public boolean onPress(int x, int y) {
    return hitTest(x, y);
  }

  public boolean onDrag(int x, int y) {
    return false;
  }

  public boolean onRelease(int x, int y) {
    // A release near the field fires the listener as FIRE with key code 0.
    if (listener != null && isNear(x, y, 10)) {
      return listener.handleKey(0, GameCanvas.FIRE, listenerArg);
    }
    return false;
  }

  public void setListenerWithArg(KeyListener listener, int listenerArg) {
    this.listener = listener;
    this.listenerArg = listenerArg;
  }

  public String getLabel() {
    return label;
  }
}
