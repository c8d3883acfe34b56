package unnamed;

/**
 * A widget that takes key and pointer events. pressX and pressY hold the point of the current
 * press; pressX 0 means that no press is active.
 */
public abstract class TouchRegion extends Widget implements ClickableItem {

    protected int pressX, pressY;

    protected int downX, downY;

    public boolean isInteractive() {
        return true;
    }

    /**
     * Tests whether (x, y) lies in the given rectangle; a hit records it as the press point, a
     * miss clears the press.
     */
    public boolean pressAt(int x, int y, int rx, int ry, int rw, int rh) {
        // Edges are inclusive, so a point at rx + rw or ry + rh still hits.
        if (x >= rx && x <= rx + rw && y >= ry && y <= ry + rh) {
            pressX = x;
            pressY = y;
            return true;
        }
        // pressY is left as it was; pressX alone marks the press, so a press at x 0 reads as none.
        pressX = 0;
        return false;
    }

    public boolean hitTest(int x, int y) {
        return pressAt(x, y, getX(), getY(), getWidth(), getHeight());
    }

    /**
     * A release counts as a tap when a press is active and the release is within d pixels of it.
     */
    public boolean isNear(int x, int y, int d) {
        // The box is half-open: a release d pixels left or above counts, d pixels right or below
        // does not.
        return pressX > 0 && !(x < pressX - d || x >= pressX + d || y < pressY - d || y >= pressY + d);
    }

    public boolean hitTestWithMargin(int x, int y, int margin) {
        return x >= getX() - margin && x <= getX() + getWidth() + margin && y >= getY() - margin
                && y <= getY() + getHeight() + margin;
    }
}
