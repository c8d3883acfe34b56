/*
 * Draws a confirmation box centred on the screen over a full-screen checkered pattern, with
 * wrapped message lines and an icon with a title near the bottom. layout() must run before paint,
 * because it records the screen size, wraps the message, computes the box bounds and icon
 * position, and discards the cached pattern. Painting happens only while the dialog is selected.
 * FIRE, or a release near the box, reports the stored action code to the listener, so setListener
 * must be called before any such input.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ConfirmDialog extends TouchRegion {
    private final Image icon;
    private String message;
    private final String title;
    private final RfbFont titleFont;
    private final RfbFont messageFont;
    /**
     * Set once the dialog has reported a confirmation to its listener.
     */
    private boolean handled;
    private LabelList lines;
    private int iconY;
    private int iconX;
    private Image patternImage;
    private int screenWidth;
    private int screenHeight;
    private KeyListener listener;
    /**
     * Passed unchanged to the listener on every confirmation.
     */
    private byte actionCode;

    public ConfirmDialog(String message, String title, Image icon,
                         RfbFont titleFont, RfbFont messageFont) {
        this.icon = icon;
        this.titleFont = titleFont;
        this.messageFont = messageFont;
        this.message = message;
        this.title = title;
        this.setFocusable(true);
    }

    public void layout() {
        /* Screen dimensions */
        this.screenWidth = GameCanvas.getInstance().getWidth();
        this.screenHeight = GameCanvas.getInstance().getHeight();
        // The box is 90% of the screen width; e.g. 240 gives 216, and text wraps at 210, leaving 3
        // pixels per side.
        int dialogWidth = this.screenWidth * 9 / 10;
        this.lines = TextWrapper.wrapString(this.message, this.messageFont, dialogWidth - 6);
        // Height is three title-font rows, plus one row per wrapped line at message-font height +
        // 2, plus the icon; e.g. title 12, three lines of 10 and a 32-pixel icon give 36 + 36 + 32
        // = 104.
        int dialogHeight = 3 * this.titleFont.getHeight() +
                this.lines.labels.size() * (this.messageFont.getHeight() + 2) +
                this.icon.getHeight();
        int dialogX = (this.screenWidth - dialogWidth) / 2;
        int dialogY = (this.screenHeight - dialogHeight) / 2;
        // The icon's bottom sits one title-font height above the box's bottom edge.
        this.iconY = dialogY + dialogHeight - this.icon.getHeight() - this.titleFont.getHeight();
        this.iconX = dialogX + (dialogWidth - this.icon.getWidth()) / 2;
        this.patternImage = null; /* Invalidate pattern for new screen size */
        this.setBounds(dialogX, dialogY, dialogWidth, dialogHeight);
    }

    public void paint(Graphics g) {
        if (this.isSelected()) {
            // The clip is reset to the full screen so that the pattern covers everything, not only
            // the dialog bounds.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Order matters: the pattern goes first, then the box fill and frame over it, then the
            // icon, its border and the text on top.
            this.drawPattern(g);
            this.fillBackground(g);
            this.drawFrame(g);
            this.drawIconAndTitle(g);
            this.drawIconBorder(g);
            this.drawLines(g);
        }
    }

    private Image createPattern() {
        if (this.patternImage == null) {
            // The pattern is 10 rows high, and drawPattern tiles it down the screen.
            int[] pixels = new int[this.screenWidth * 10];
            // Pixels alternate between fully transparent (0) and opaque black, and the two colours
            // swap each row, making a checkerboard that darkens half the pixels behind the dialog.
            int color1 = 0;
            int color2 = 0xFF000000;
            int i = 0;
            for (int row = 0; row < 10; row++) {
                // Two pixels are written per step; with an odd screen width the last step writes one.
                for (int col = 0; col < this.screenWidth; col += 2) {
                    pixels[i++] = color1;
                    if (col + 1 < this.screenWidth) {
                        pixels[i++] = color2;
                    }
                }

                int temp = color1;
                color1 = color2;
                color2 = temp;
            }

            // processAlpha is true so that the zero pixels stay transparent.
            this.patternImage = Image.createRGBImage(pixels, this.screenWidth, 10, true);
        }

        return this.patternImage;
    }

    private void drawLines(Graphics g) {
        int centerX = this.screenWidth / 2;
        // The first line starts one title-font height below the top of the box.
        int y = this.getY() + this.titleFont.getHeight();
        int lineHeight = this.titleFont.getHeight() + 2;

        for (int i = 0; i < this.lines.labels.size(); i++) {
            String line = (String)this.lines.labels.elementAt(i);
            // Anchor 17 is HCENTER|TOP, so each line is centred on the screen's middle column.
            this.titleFont.drawString(g, centerX, y + lineHeight * i, line, 17);
        }
    }

    private void drawIconAndTitle(Graphics g) {
        // Anchor 20 is TOP|LEFT.
        g.drawImage(this.icon, this.iconX, this.iconY, 20);
        int centerY = this.iconY + this.icon.getHeight() / 2;
        // Anchor 3 is HCENTER|VCENTER, which puts the title at the icon's vertical middle, centred
        // across the box.
        this.messageFont.drawString(g, this.getX() + this.getWidth() / 2,
                centerY, this.title, 3);
    }

    private void drawIconBorder(Graphics g) {
        g.setColor(0xFF);
        int r = 9;
        // Two rounded outlines sit 1 and 2 pixels outside the icon and form a 2-pixel blue (0xFF)
        // border; subtracting 1 offsets drawRoundRect's extra pixel in width and height.
        for (int i = 1; i < 3; i++) {
            g.drawRoundRect(this.iconX - i, this.iconY - i, this.icon.getWidth() + 2 * i - 1,
                    this.icon.getHeight() + 2 * i - 1, r, r);
        }
    }

    private void fillBackground(Graphics g) {
        g.setColor(0x333333);
        // The fill starts one pixel inside the outer edge of the frame.
        g.fillRect(this.getX() + 1, this.getY() + 1, this.getWidth() - 1,
                this.getHeight() - 1);
    }

    private void drawFrame(Graphics g) {
        g.setColor(0xFFFFFF);

        // Three nested rounded outlines, each inset by one more pixel, make a 3-pixel white
        // border.
        for (int i = 0; i < 3; i++) {
            g.drawRoundRect(this.getX() + i, this.getY() + i, this.getWidth() - 2 * i,
                    this.getHeight() - 2 * i, 5, 5);
        }
    }

    private void drawPattern(Graphics g) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        // Tiles the 10-row image every 10 pixels; createPattern builds it only on first use after
        // layout.
        for (int y = 0; y < this.screenHeight; y += 10) {
            g.drawImage(this.createPattern(), 0, y, 20);
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // Only FIRE confirms; other keys return false so that the caller can handle them.
        if (gameAction == Canvas.FIRE) {
            this.listener.handleKey(keyCode, gameAction, this.actionCode);
            this.handled = true;
            this.setFocused(false);
            return true;
        } else {
            return false;
        }
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    public boolean onPress(int x, int y) {
        // Returns true only when pressAt accepts the icon's rectangle.
        if (pressAt(x, y, this.iconX, this.iconY, this.icon.getWidth(),
                this.icon.getHeight())) {
            return true;
        }
        return false;
    }

    public boolean onRelease(int x, int y) {
        // A release within 10 of the box confirms with key code 0 and FIRE, as pressing FIRE does,
        // but leaves focus unchanged.
        if (isNear(x, y, 10)) {
            this.listener.handleKey(0, Canvas.FIRE, this.actionCode);
            this.handled = true;
            return true;
        }
        return false;
    }

    public void setListener(KeyListener listener, byte actionCode) {
        this.listener = listener;
        this.actionCode = actionCode;
    }
}
