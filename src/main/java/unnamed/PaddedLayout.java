/*
 * Layout that gives a single child the whole area minus padding on each side, then takes its own
 * height from the child.
 */
package unnamed;

import java.util.Vector;

public class PaddedLayout extends ListLayout {

    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    /**
     * Lays out only the first item; any others are ignored, and an empty vector throws.
     */
    public void layoutItems(int x, int y, int width, int height, Vector items) {
        Selectable item = (Selectable) items.elementAt(0);
        layoutChild(item, x, y, width, height);
    }

    /**
     * For example, a 100x50 area with vertical padding 4 and horizontal padding 6 places the child
     * at x+6, y+4 with size 88x42. Padding larger than the area gives negative sizes.
     */
    private void layoutChild(Selectable item, int x, int y, int width, int height) {
        int paddedHeight = height - paddingTop - paddingBottom;
        int paddedWidth = width - paddingLeft - paddingRight;

        item.setBounds(x + paddingLeft, y + paddingTop, paddedWidth, paddedHeight);
        // The child's height is read after setBounds, since the child may not keep the height it
        // was given.
        setHeight(item.getHeight());
    }

    public void setVerticalPadding(int padding) {
        this.paddingTop = padding;
        this.paddingBottom = padding;
    }

    public void setHorizontalPadding(int padding) {
        this.paddingLeft = padding;
        this.paddingRight = padding;
    }
}
