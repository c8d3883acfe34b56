package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font that draws in its own colour. It is drawn with the platform's fonts: "Bit" is the large
 * bold face, any other name the small face. A font derived from another has the same metrics and
 * draws in white.
 */
public class RfbFont {

    private final Font font;

    private final int colour;

    public RfbFont(String name, boolean bold) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, (bold || "Bit".equals(name)) ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                "Bit".equals(name) ? Font.SIZE_LARGE : Font.SIZE_SMALL);
        colour = 0x000000;
    }

    /**
     * variant is not used.
     */
    public RfbFont(RfbFont base, int variant) {
        font = base.font;
        colour = 0xFFFFFF;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int charAdvance(char c) {
        return font.charWidth(c) + getSpacing();
    }

    public int getSpacing() {
        return 0;
    }

    /**
     * trimSpacing changes nothing, as getSpacing always returns 0.
     */
    public int measure(String s, boolean trimSpacing) {
        return stringWidth(s);
    }

    public int measureBuffer(StringBuffer buffer) {
        return stringWidth(buffer.toString());
    }

    /**
     * Draws s at the anchor point, resolving the horizontal and vertical anchors itself.
     */
    public void drawString(Graphics g, int x, int y, String s, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getHeight() / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= getHeight();
        }
        // The caller's colour and font are put back afterwards, so drawing here leaves the
        // Graphics state as it was.
        int previous = g.getColor();
        Font previousFont = g.getFont();
        g.setColor(colour);
        g.setFont(font);
        // Both anchors were resolved above, so the platform draws from the top-left corner.
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(previous);
        g.setFont(previousFont);
    }
}
