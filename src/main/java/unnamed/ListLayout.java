/*
 * Lays out only the first item, at the full given bounds, and reports that item's resulting height
 * as the layout height; the list must not be empty.
 */
package unnamed;

import java.util.Vector;

public class ListLayout implements ItemLayout {
    private int height;

    public void layoutItems(int x, int y, int w, int h, Vector items) {
        Selectable item = (Selectable) items.elementAt(0);
        item.setBounds(x, y, w, h);
        this.height = item.getHeight();
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
