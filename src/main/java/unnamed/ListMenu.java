/*
 * A scrollable list of Selectable rows held in the caller's Vector, where focus on the rows
 * follows the selected index. setBounds lays out each row at the scroll-bar width to measure it,
 * sums the heights into contentHeight and keeps the tallest as the row height used to map touches
 * to indices. Keys go to the base list first; if it does not consume one, the focused row gets it
 * when that row is a KeyHandler. Taps select on press and send FIRE to the listener on release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ListMenu extends ScrollList {

    private final Vector items;
    private int maxItemHeight;

    public ListMenu(Vector items) {
        this.items = items;
        if (items.size() > 0) {
            ((Selectable) items.elementAt(0)).setFocused(true);
        }
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        maxItemHeight = 0;
        contentHeight = 0;

        for (int i = 0; i < items.size(); i++) {
            Selectable s = ((Selectable) items.elementAt(i));
            // An unbounded height lets each row choose its own height, which is then read back.
            s.setBounds(0, 0, scrollBarX(), Integer.MAX_VALUE);
            if (s.getHeight() > maxItemHeight) {
                maxItemHeight = s.getHeight();
            }
            contentHeight += s.getHeight();
        }
        // Runs after the loop, so contentHeight is already rebuilt for the scroll bar.
        layoutScrollBar(x, y, w, h);
    }

    @Override
    public boolean handleKey(int code, int modifiers) {
        int prev = getSelectedIndex();
        boolean res = super.handleKey(code, modifiers);
        Selectable newSelected = ((Selectable) items.elementAt(getSelectedIndex()));
        // Focus moves only when the base list consumed the key and the index changed; an
        // unconsumed key goes to the focused row instead.
        if (res) {
            if (getSelectedIndex() != prev) {
                ((Selectable) items.elementAt(prev)).setFocused(false);
                newSelected.setFocused(true);
            }
        } else {
            if (newSelected instanceof KeyHandler) {
                ((KeyHandler) newSelected).handleKey(code, modifiers);
            }
        }
        return res;
    }

    public boolean onPress(int x, int y) {
        if (hitTest(x, y)) {
            // Rows are assumed to share one height, maxItemHeight, so index = (y - top +
            // scrollOffset) / rowHeight. For example, offset 45, row 20, tap at 30 pixels below
            // top: firstItem 2, item 3. A press below the last row selects nothing.
            int firstItem = scrollOffset / getItemHeight();
            int item = (y - getY() + scrollOffset % getItemHeight()) / getItemHeight() + firstItem;
            if (item >= items.size()) {
                return true;
            }

            // Repaints only when the tapped row differs from the old selection. All rows lose
            // focus first, so only the tapped one stays focused.
            boolean requiresRepaint = item != selectedIndex;
            selectedIndex = item;
            clearSelection();
            ((Selectable) items.elementAt(selectedIndex)).setFocused(true);
            if (requiresRepaint) {
                GameCanvas.requestRepaint();
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean onRelease(int x, int y) {
        if (isNear(x, y, 10)) {
            int firstItem = scrollOffset / getItemHeight();
            int item = (y - getY() + scrollOffset % getItemHeight()) / getItemHeight() + firstItem;

            // A tap below the last row selects and fires nothing.
            if (item >= items.size()) {
                return true;
            }
            selectedIndex = item;

            // A TouchRegion row that handles the release itself (returns true) stops the FIRE to
            // the listener. It gets 0,0 and not the tap position.
            if (items.elementAt(selectedIndex) instanceof TouchRegion) {
                if (!(((TouchRegion) items.elementAt(selectedIndex))).onRelease(
                        0,
                        0)) {
                    if (listener != null) {
                        listener.handleKey(0, GameCanvas.FIRE, listenerArg);
                    }
                }
            } else {
                if (listener != null) {
                    listener.handleKey(0, GameCanvas.FIRE, listenerArg);
                }
            }
            clearSelection();
            ((Selectable) items.elementAt(selectedIndex)).setFocused(true);
        }
        // Returns true even when the release is not near, so the event counts as handled either
        // way.
        return true;
    }

    private void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            Selectable s = ((Selectable) items.elementAt(i));
            s.setFocused(false);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItemHeight() {
        return maxItemHeight;
    }

    @Override
    public int paintItem(Graphics g, int idx) {
        Selectable s = ((Selectable) items.elementAt(idx));
        s.paint(g);
        return 0;
    }

}
