/*
 * Stores a widget's bounds, a focus flag and an ItemLayout reference; subclasses read and set
 * their bounds through these getters and setters.
 */
package unnamed;

/**
 * Holds the bounds and a focus flag. The field named selected is read by isSelected and written by
 * setFocused.
 */
public abstract class Widget implements Selectable {

    private int width;
    private int height;
    private int x;
    private int y;
    private boolean selected;
    private boolean focusable;
    private ItemLayout itemLayout;

    public Widget() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A widget that is not focusable ignores the call and keeps its current focus state.
     */
    public void setFocused(boolean selected) {
        if (focusable) {
            this.selected = selected;
        }
    }

    /**
     * Reports the focusable flag; no separate enabled state is kept.
     */
    public boolean isEnabled() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * Goes through the setters, so a subclass that overrides one of them sees the change.
     */
    public void setBounds(int x, int y, int w, int h) {
        setX(x);
        setY(y);
        setWidth(w);
        setHeight(h);
    }

    public ItemLayout getItemLayout() {
        return this.itemLayout;
    }
    
    public void setItemLayout(ItemLayout itemLayout) {
        this.itemLayout = itemLayout;
    }
}
