/*
 * Draws a narrow vertical scroll indicator pinned to the right edge of the area it is given, with
 * two arrow marks, a central track and a thumb whose size and position follow the range, visible
 * size and value. It only displays state: all input methods return false. Nothing is painted when
 * the range is empty. The thumb size is computed only in setBounds, so changes to the range or
 * step size take effect at the next setBounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends TouchRegion implements SliderControl {
    private final int MARGIN = 3;
    private int thumbSize;
    private int trackLength;
    private int visibleSize;
    private int value;
    private int minValue;
    private int maxValue;
    
    public ScrollBar() {
        this.visibleSize = 1;
        this.setFocusable(false);
    }
    
    private int thumbPosition() {
        // The thumb moves over the track less its own size, and the offset scales value over the
        // range minus one; e.g. track 100, thumb 20 and value 5 in range 0..11 give 5*80/10 = 40.
        int movable = this.trackLength - this.thumbSize;
        int offset = 0;
        // Guards against division by zero when the range spans exactly one value.
        if (this.maxValue - this.minValue - 1 != 0) {
            offset = this.value * movable / (this.maxValue - this.minValue - 1);
        }
        
        // At or past the end, the thumb is placed flush against the bottom inset.
        if (offset >= movable) {
            return this.getY() + this.getHeight() - this.thumbSize - MARGIN - 3;
        } else {
            // The top inset is MARGIN plus 3 pixels below the bar's top.
            return this.getY() + MARGIN + 3 + offset;
        }
    }
    
    public int computeThumbSize() {
        int range = this.maxValue - this.minValue;
        // An empty range gives the minimum thumb size of 3.
        if (range == 0) {
            return 3;
        } else {
            // The thumb is the bar height times the visible share; e.g. height 200, visibleSize 10
            // and range 50 give 40.
            return this.getHeight() * this.visibleSize / range;
        }
    }
    
    public void setBounds(int x, int y, int w, int h) {
        // The bar is always 8 pixels wide and aligned to the right edge of the given area.
        super.setBounds(x + w - 8, y, 8, h);
        // The track leaves MARGIN plus 3 pixels free at each end; e.g. h 200 gives 188.
        this.trackLength = h - (2*MARGIN + 6);
        this.thumbSize = this.computeThumbSize();
        // The thumb is clamped to at least 3 pixels so that it stays visible.
        if (this.thumbSize < 3) {
            this.thumbSize = 3;
        }
    }
    
    private void drawArrow(Graphics g, int x, int y, boolean dir) {
        // Row i spans one more pixel on each side, making a 3-row triangle with its point at y,
        // widening downward when dir is true and upward otherwise.
        for (int i = 0; i < MARGIN; i++) {
            g.setColor(0xFFFFFF);
            int x1 = x + MARGIN - i;
            int x2 = x + MARGIN + 1 + i;
            int lineY = y + (dir? i : -i);
            g.drawLine(x1, lineY, x2, lineY);
        }
    }
    
    private void drawTrack(Graphics g) {
        int x = this.getX() + MARGIN + 1;
        int y1 = this.getY() + 2 + MARGIN;
        int y2 = this.getY() + this.getHeight() - 3 - MARGIN;
        // Two adjacent vertical lines form a 2-pixel track in the current colour, which is white
        // because the arrows were drawn just before.
        g.drawLine(x, y1, x, y2);
        g.drawLine(x - 1, y1, x - 1, y2);
    }
    
    private void drawThumb(Graphics g) {
        g.setColor(0xFFFFFF);
        int x = this.getX() + 2;
        int width = this.getWidth() - 4;
        g.fillRect(x, this.thumbPosition(), width, this.thumbSize);
        // Leaves the graphics colour set to black.
        g.setColor(0);
    }
    
    public void paint(Graphics g) {
        // Nothing is drawn for an empty or inverted range.
        if (this.maxValue - this.minValue > 0) {
            g.setColor(609405);
            g.fillRect(this.getX(), this.getY(), this.getWidth() + 1, 
                    this.getHeight() + 1);
            this.drawArrow(g, this.getX(), this.getY() + 1, true);
            this.drawArrow(g, this.getX(), this.getY() + this.getHeight() - 2, false);
            this.drawTrack(g);
            this.drawThumb(g);
        }
    }
    
    public void setMinValue(int value) {
        this.minValue = value;
    }
    
    public void setMaxValue(int value) {
        this.maxValue = value;
    }
    
    public void setValue(int value) {
        this.value = value;
    }
    
    public void setStepSize(int size) {
        this.visibleSize = size;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    public boolean onPress(int x, int y) {
        return false;
    }

    public boolean onRelease(int x, int y) {
        return false;
    }
    
    public static Host factory() {
        return new Host() {
            public SliderControl getRootScreen() {
                return new ScrollBar();
            }
        };
    }
}
