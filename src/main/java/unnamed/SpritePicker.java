/*
 * Draws a horizontal carousel of sprite frames, one frame per label, under a bar showing the
 * selected label. Collapsed, only the bar shows at the bottom of its area; expanded, a row of
 * items centred on the selection appears above it, with arrows beside the label. refresh fills
 * visibleIndices outwards from the selection, skipping entries whose enabled value is 0, and keys
 * and drags move the selection around that ring. Choices and unused keys go to a KeyListener with
 * the stored id.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpritePicker extends TouchRegion {

    private int itemHeight;
    private int itemWidth;
    private int gap;
    private int padding;
    private int innerPadding;

    private final String[] labels;
    private Sprite sprite;
    private int selected;
    private int halfCount;
    private int centerX;
    private int startX;
    private boolean expanded = false;
    private RfbFont font;
    private int expandedHeight;
    private int collapsedHeight;
    private KeyListener listener;
    private int listenerId;
    private int visibleCount;
    private int[] enabled;
    private int[] visibleIndices;

    public SpritePicker(RfbFont font, final String[] labels, Sprite sprite) {
        setFocusable(true);
        this.labels = labels;
        enabled = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            enabled[i] = 1;
        }
        this.sprite = sprite;

        // itemHeight is still 0 here, so sizes come from the sprite: a 32-pixel sprite gives a
        // 32-pixel square item, gap and padding 8 and innerPadding 4.
        if (itemHeight == 0) {
            itemHeight = sprite.getHeight();
            itemWidth = itemHeight;
            gap = itemWidth / 4;
            padding = gap;
            innerPadding = gap / 2;
        }

        this.font = font;
        // With a 12-pixel font that gives a collapsed height of 20 and an expanded height of 20 +
        // 32 + 16 = 68.
        collapsedHeight = this.font.getHeight() + innerPadding * 2;
        expandedHeight = collapsedHeight + itemHeight + padding * 2;
    }

    public void setBounds(int x, int y, int w, int h) {
        // Placed at the bottom of the given area; the height comes from the item size
        super.setBounds(x, h - expandedHeight, w, collapsedHeight);

        // halfCount is the number of items on each side of the centre. Example: w 240 and a pitch
        // of 40 give (240 + 39) / 80 = 3, so 7 slots; startX = 120 - 120 - 16 = -16 puts slot 3 at
        // 104, centred on 120, with the outer slots partly off screen.
        halfCount = ((w + (itemWidth + gap)) - 1) / (2 * (itemWidth + gap));
        visibleCount = halfCount * 2 + 1;
        // visibleIndices is created here, so setBounds must run before refresh, paint or any move.
        visibleIndices = new int[visibleCount];

        centerX = w / 2;
        startX = centerX - halfCount * (itemWidth + gap) - (itemWidth / 2);

        refresh();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void paint(Graphics g) {
        g.setClip(getX(), getY(), getWidth(), heightFor(true));

        g.setColor(27545);
        int top = getY();
        // Collapsed, the bar is drawn lower by the item strip's height, so it sits at the bottom
        // of the expanded area in both states.
        if (!expanded) {
            top += itemHeight + 2 * padding;
        }
        g.fillRect(getX(), top, getWidth() + 1, heightFor(expanded) + 1);

        String label = labels[selected];
        font.drawString(g, centerX, top + innerPadding, label, Graphics.HCENTER);

        if (expanded) {
            int stringWidth = font.measure(label, true);

            // The two triangles point outwards, one arrowW beyond each end of the label; each is
            // one font height tall and two thirds of that deep.
            int arrowH = top + innerPadding + font.getHeight() / 2;
            int arrowW = font.getHeight();
            int arrowHalfH = arrowW * 2 / 3;
            int arrowHalfW = arrowW / 2;
            int arrowOuterH = arrowH - arrowHalfW;
            int arrowInnerH = arrowH - arrowHalfW + arrowW;
            g.setColor(16777215);
            g.fillTriangle(centerX - stringWidth / 2 - arrowW, arrowInnerH,
                    centerX - stringWidth / 2 - arrowW, arrowOuterH,
                    centerX - stringWidth / 2 - arrowW - arrowHalfH, arrowH);
            g.fillTriangle(centerX + stringWidth / 2 + arrowW, arrowInnerH,
                    centerX + stringWidth / 2 + arrowW, arrowOuterH,
                    centerX + stringWidth / 2 + arrowW + arrowHalfH, arrowH);

            for (int i = 0; i < visibleCount; i++) {
                drawItem(g, visibleIndices[i], startX + i * (itemWidth + gap),
                        getY() + padding + (font.getHeight() + innerPadding));
            }
        }
        // The clip is reset to the whole canvas so later painting is not confined to this widget.
        g.setClip(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());
    }

    /**
     * Fills slots halfCount-1 down to 0, each with the next enabled index below its right
     * neighbour, wrapping from 0 to the last label.
     */
    private void fillLeft() {
        int low = selected;
        for (int i = halfCount - 1; i >= 0; i--) {
            int j = low;
            do {
                j--;
                if (j < 0) {
                    j = labels.length - 1;
                }
            } while (enabled[j] == 0);
            visibleIndices[i] = j;
            low = j;
        }
    }

    /**
     * Fills the slots right of the centre the same way going upwards; when fewer items are enabled
     * than slots, indices repeat around the ring.
     */
    private void fillRight() {
        int high = selected;
        for (int i = halfCount + 1; i <= (visibleIndices.length - 1); i++) {
            int j = high;
            do {
                j++;
                if (j >= labels.length) {
                    j = 0;
                }
            } while (enabled[j] == 0);
            visibleIndices[i] = j;
            high = j;
        }
    }

    public void refresh() {
        visibleIndices[halfCount] = selected;
        fillLeft();
        fillRight();
    }

    private void drawItem(Graphics g, int itemValue, int x, int y) {
        // The selected item gets two rounded squares behind it, reaching 2 and 1 pixels beyond it
        // on each side.
        if (itemValue == selected) {
            int shadeW = itemWidth + 2;
            int highlightW = shadeW + 2;
            int arcW = itemWidth / 3 + 1;
            int highlightArcW = arcW + 2;
            g.setColor(16770170);
            g.fillRoundRect(x - 2, y - 2, highlightW, highlightW,
                    highlightArcW, highlightArcW);
            g.setColor(16767037);
            g.fillRoundRect(x - 1, y - 1, shadeW, shadeW, arcW, arcW);
        }
        sprite.setPosition(x, y);
        // Frame numbers equal label indexes, so the sprite's frames follow the label order.
        sprite.setFrame(itemValue);
        sprite.paint(g);
    }

    private void next() {
        selected = (selected + 1) % labels.length;
        while (enabled[selected] == 0) {
            selected++;
            if (selected > enabled.length - 1) {
                selected = 0;
            }
        }
        refresh();
    }

    private void previous() {
        selected = (selected + labels.length - 1) % labels.length;
        while (enabled[selected] == 0) {
            selected--;
            if (selected < 0) {
                selected = enabled.length - 1;
            }
        }
        refresh();
    }

    public boolean handleKey(int keyCode, int gameAction) {
        switch (gameAction) {
            // Collapsed, DOWN falls through to the UP case and is reported as unhandled.
            case Canvas.DOWN:
                if (expanded) {
                    return listener.handleKey(0, Canvas.DOWN, listenerId);
                }
            case Canvas.UP:
                if (expanded) {
                    return true;
                }
                break;
            case Canvas.LEFT:
                if (expanded) {
                    previous();
                    return true;
                }
                // Collapsed, LEFT and RIGHT go to the listener, whose answer is returned.
                return listener.handleKey(0, Canvas.LEFT, listenerId);
            case Canvas.RIGHT:
                if (expanded) {
                    next();
                    return true;
                }
                return listener.handleKey(0, Canvas.RIGHT, listenerId);
            case Canvas.FIRE:
                return listener.handleKey(0, Canvas.FIRE, listenerId);
        }

        return false;
    }

    public boolean onDrag(int x, int y) {
        if (expanded && pressX > 0) {
            // Each drag past two thirds of the pitch steps once and moves pressX to the current x,
            // so a long drag steps repeatedly; a pitch of 40 gives a threshold of 26. Dragging
            // right selects the previous item.
            int dragMinWidth = (itemWidth + gap) / 3 * 2;
            if (x > pressX + dragMinWidth) {
                pressX = x;
                previous();
                return true;
            } else if (x < pressX - dragMinWidth) {
                pressX = x;
                next();
                return true;
            }
        }
        return false;
    }

    public boolean onPress(int x, int y) {
        if (expanded && y >= getY() && y <= getY() + expandedHeight) {
            pressX = x;
            pressY = y;
            downX = x;
            downY = y;
            return true;
        } else if (y >= getY() + expandedHeight - collapsedHeight - 20 && y <= getY() + expandedHeight) {
            pressX = x;
            pressY = y;
            downX = x;
            downY = y;
            return true;
        }
        pressX = 0;

        return false;
    }

    public boolean onRelease(int x, int y) {
        if (expanded) {
            if (isNear(x, y, 10)) {
                // Items are matched by x only; a release over a gap is still reported as handled.
                for (int i = 0; i < visibleCount; i++) {
                    int itemX = startX + i * (itemWidth + gap);
                    if (x >= itemX && x <= itemX + itemWidth) {
                        selected = visibleIndices[i];
                        listener.handleKey(0, Canvas.FIRE, listenerId);
                        refresh();
                        setExpanded(false);
                    }
                }
                return true;
            }
        } else if (pressX > 0 && !(x < pressX - 10 || x >= pressX + 10
                || y < pressY - 10 || y >= pressY + 10)) {
            listener.handleKey(0, Canvas.FIRE, listenerId);
            setExpanded(true);
            return true;
        }
        return false;
    }

    public int getHeight() {
        return heightFor(false);
    }

    /**
     * expanded true gives the expanded height, which is used for clipping while painting.
     */
    public int heightFor(boolean expanded) {
        return expanded ? expandedHeight : collapsedHeight;
    }

    public void setListener(KeyListener listener, int listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;

    }

    /**
     * Entries of 0 are skipped by navigation; the visible slots change only at the next refresh or
     * move.
     */
    public void setEnabled(int[] enabled) {
        this.enabled = enabled;
    }

}
