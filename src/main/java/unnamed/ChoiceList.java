/*
 * A widget that wraps its title into lines when bounds are set, then draws each line left,
 * centered or right aligned. It uses the selected font while selected and the normal font
 * otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChoiceList extends Widget {

    private final String title;
    private final RfbFont normalStyle;
    private final RfbFont selectedStyle;
    private final int alignment;

    private int minRows;
    private int rowLimit;

    private LabelList items;

    public ChoiceList(String title, RfbFont normalStyle, RfbFont selectedStyle, int alignment) {
        this.title = title;
        this.normalStyle = normalStyle;
        this.selectedStyle = selectedStyle;
        this.alignment = alignment;

        rowLimit = 100;
    }

    /**
     * Wraps the title to the width minus 4, with at most rowLimit lines. Bounds are shifted by 2
     * and 1, the width is maxScore plus 2, and the height is one font row per line plus 2. Rows
     * missing below minRows pad the height: with minRows 3, one line and a row height of 10, the
     * height is 10+2+20=32.
     */
    public void setBounds(int x, int y, int width, int height) {
        items = TextUtil.wrapText(title, normalStyle, null, width - 4, rowLimit);
        int paddedHeight = 0;
        int count = items.labels.size();

        if (count < minRows) {
            paddedHeight = (minRows - count) * normalStyle.getHeight();
        }

        super.setBounds(x + 2, y + 1, items.maxScore + 2, count * normalStyle.getHeight() + 2 + paddedHeight);
    }

    /**
     * setBounds must run first, because items is built there. Alignment 1 shifts a line by half
     * the gap between maxScore and that line's score, 2 shifts it by the full gap, and any other
     * value keeps it flush left. Rows advance by the normal font's height even while the selected
     * font draws.
     */
    public void paint(Graphics g) {
        int ry = getY();
        RfbFont font = normalStyle;

        if (isSelected()) {
            font = selectedStyle;
        }

        int rx = getX() + 1;

        for (int i = 0; i < items.labels.size(); i++) {
            int x = rx;

            if (alignment == 1) {
                x += (items.maxScore - ((Integer) items.scores.elementAt(i)).intValue()) / 2;
            } else if (alignment == 2) {
                x += items.maxScore - ((Integer) items.scores.elementAt(i)).intValue();
            }

            font.drawString(g, x, ry + 1, (String) items.labels.elementAt(i), Graphics.TOP | Graphics.LEFT);
            ry += normalStyle.getHeight();
        }
    }

    public String toString() {
        return title;
    }
}
