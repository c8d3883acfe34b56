/*
 * A focusable text button that draws a white margin, a dark frame and an inner fill that turns
 * yellow while selected. The FIRE game action, or a touch released near where it was pressed,
 * calls the listener with the stored actionCode. setAction has to be called before key input
 * reaches handleKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Button extends TouchRegion {
    private String text;
    private RfbFont font;
    private int paddingX;
    private int paddingY;

    private KeyListener listener;
    private byte actionCode;
    
    public Button(RfbFont font, String text, int paddingX, int paddingY) {
        this.text = text;
        this.font = font;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.setFocusable(true);
    }

    public void setBounds(int x, int y, int width, int height) {
        // The requested height is ignored. The height is twice the font height plus both paddings,
        // so a 12 px font with 4 px padding gives 32.
        super.setBounds(x, y, width, font.getHeight() * 2 + 2 * paddingY);
    }
    
    public void paint(Graphics g) {
        g.setClip(getX(), getY(), getWidth(), getHeight());

        g.setColor(0xFFFFFF);
        g.fillRect(getX(), getY(), getWidth(), getHeight());

        g.setColor(0x2E2E2E);
        g.fillRect(getX() + paddingX,
                   getY() + paddingY,
                   getWidth() - 1 - 2 * paddingX,
                   getHeight() - 1 - paddingY * 2);
        if (isSelected()) {
            g.setColor(0xFCEF93);
        } else {
            g.setColor(0xBFDDFE);
        }
        // The inner fill is inset 2 px inside the dark frame, leaving a 2 px border of it showing.
        g.fillRect(getX() + paddingX + 2,
                   getY() + paddingY + 2,
                   getWidth() - 5 - 2 * paddingX,
                   getHeight() - 5 - paddingY * 2);

        // The text top sits at half the font height plus paddingY, which centres it. With a 12 px
        // font and 4 px padding it spans rows 10 to 22 of 32, leaving 10 px above and below.
        font.drawString(g, 
                        getX() + (getWidth() - font.stringWidth(text)) / 2,
                        getY() + font.getHeight() / 2 + paddingY,
                        text, Graphics.TOP|Graphics.LEFT);
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // Only FIRE fires the action, and it needs setAction to have been called, since listener
        // is not checked here.
        if (gameAction == GameCanvas.FIRE) {
            return listener.handleKey(keyCode, gameAction, actionCode);
        } else {
            return false;
        }
    }

    public boolean onPress(int x, int y) {
        return hitTest(x, y);
    }

    public boolean onDrag(int x, int y) {
        // Drags are always consumed, so they never reach anything behind the button.
        return true;
    }

    public boolean onRelease(int x, int y) {
        // Unlike handleKey, this checks for a missing listener and does nothing without one.
        if (listener != null && isNear(x, y, 10)) {
            return listener.handleKey(0, GameCanvas.FIRE, actionCode);
        }
        return false;
    }

    public void setAction(KeyListener listener, byte actionCode) {
        this.listener = listener;
        this.actionCode = actionCode;
    }
}
