/*
 * Shows a numbered list of labels as a bordered column of tiled rows, one row per label, with the
 * current row drawn from the selected tile. layout sizes the widget from the tile size and label
 * count and places it against an edge of the given area; paint draws nothing unless the widget is
 * focused. Key and touch input move the selection with wraparound and report choices to a
 * KeyListener with the stored listener id, which must be set before input arrives.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class OptionList extends Widget implements ContentLayer {

    private String[] labels;
    private RfbFont font;

    private int alignment;

    private byte selected = 0;
    private final int rowHeight;

    private int lastSelected = -1;
    private final TiledLayer layer;

    private KeyListener listener;
    private byte listenerId;
    private int pointerX;
    private int pointerY;
    private int columnsWidth;
    private int columnsHeight;
    private int numberX;
    private int textX;

    public OptionList(String[] labels, int alignment, RfbFont font, Image rowTile, Image selectedRowTile) {
        this.labels = labels;
        this.font = font;
        this.alignment = alignment;

        setFocusable(true);

        int height = rowTile.getHeight();
        int width = rowTile.getWidth();
        // The tile image holds the row tile and the selected row tile side by side, so tile index 1
        // is a normal row and tile index 2 is the selected row.
        Image tiles = Image.createImage(width * 2, height);
        Graphics g = tiles.getGraphics();
        g.drawImage(rowTile, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(selectedRowTile, rowTile.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        layer = new TiledLayer(3, labels.length, tiles, width, height);
        rowHeight = height;
        // Every cell starts as the normal row tile; paint later switches the selected row to tile
        // 2.
        layer.fillCells(0, 0, 3, labels.length, 1);
    }

    public void layout(int x, int y, int w, int h, boolean rotate) {
        if (labels.length == 0) {
            return;
        }
        // The 2 extra pixels leave room for the border drawn around the tiles; with 16-pixel rows
        // and 4 labels the height is 66.
        setHeight(rowHeight * labels.length + 2);
        setWidth(layer.getColumns() * layer.getCellWidth() + 1);

        if (rotate) {
            // When rotate is true the list hugs the right edge, with alignment choosing the
            // bottom (0) or the top (1).
            setX(w - getWidth());
            // layout as drawer
            if (alignment == 0) {
                setY(h - getHeight());
            } else if (alignment == 1) {
                setY(0);
            }
        } else {
            setY(h - getHeight());
            if (alignment == 0) {
                setX(0);
            } else if (alignment == 1) {
                // Alignment 1 puts the list against the right edge of the available width.
                setX(w - getWidth());
            }
        }


        // Cached for paint
        columnsWidth = layer.getColumns() * layer.getCellWidth();
        columnsHeight = layer.getHeight();

        // Row numbers are right-aligned at numberX, leaving room for one digit as wide as '8' plus
        // a margin; labels start 5 pixels further right.
        numberX = getX() + font.charAdvance('8') + 5 + 1;
        textX = numberX + 5;

    }

    public void paint(Graphics g) {
        if (!isSelected()) {
            return;
        }

        g.setClip(getX(), getY(), getWidth(), getHeight());
        // Only the row that lost the selection goes back to tile 1 before the current row gets
        // tile 2, so the layer never shows two highlighted rows.
        if (lastSelected != selected) {
            if (lastSelected != -1) {
                layer.fillCells(0, lastSelected, layer.getColumns(), 1, 1);
            }
        }
        lastSelected = selected;
        layer.fillCells(0, selected, layer.getColumns(), 1, 2);

        layer.setPosition(getX() + 1, getY() + 1);
        layer.paint(g);
        g.setColor(0);
        g.drawRect(getX(), getY(), columnsWidth, columnsHeight + 1);

        int l = labels.length;
        for (byte i = 0; i < l; i++) {
            int y = getY() + i * rowHeight + 1;
            String optionNumber = String.valueOf(i + 1);
            font.drawString(g, numberX, y, optionNumber, Graphics.RIGHT | Graphics.TOP);
            font.drawString(g, textX, y, labels[i], Graphics.LEFT | Graphics.TOP);
        }
    }

    public void setListener(KeyListener listener, byte listenerId) {
        this.listener = listener;
        this.listenerId = listenerId;
    }

    /**
     * Codes 2001 and 2002 act only when alignment is 0: 2001 gains focus or, if already focused,
     * goes to the listener; 2002 gives up focus or, if not focused, goes to the listener. Every
     * key is reported as handled, even one that changes nothing.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == 2001) {
            if (alignment == 0) {
                if (!isSelected()) {
                    setFocused(true);
                } else {
                    listener.handleKey(keyCode, gameAction, listenerId);
                }
            }



            return true;
        } else if (gameAction == 2002) {
            if (alignment == 0) {
                if (isSelected()) {
                    setFocused(false);
                } else {
                    listener.handleKey(keyCode, gameAction, listenerId);
                }
            }
        } else if (gameAction == Canvas.DOWN) {
            // DOWN on the last row wraps to the first, and UP on the first wraps to the last.
            if (selected < labels.length - 1) {
                selected++;
            } else if (selected == labels.length - 1) {
                selected = 0;
            }

        } else if (gameAction == Canvas.UP) {
            if (selected > 0) {
                selected--;
            } else if (selected == 0) {
                selected = (byte) (labels.length - 1);
            }
        } else if (gameAction == Canvas.FIRE
                || (gameAction == 0 && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
            listener.handleKey(keyCode, gameAction, listenerId);
        }

        return true;
    }

    /**
     * Returns the index of the selected row.
     */
    public byte getSelectedIndex() {
        return selected;
    }

    public boolean isInteractive() {
        return false;
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    public boolean onPress(int x, int y) {
        // The hit test includes the right and bottom edges; a miss clears pointerX so the next
        // release is ignored.
        if ((x >= getX() && x <= getX() + getWidth()) && (y >= getY() && y <= getY() + getHeight())) {
            pointerX = x;
            pointerY = y;
            return true;
        }
        pointerX = -1;
        return false;
    }

    public boolean onRelease(int x, int y) {
        if (pointerX < 0) {
            return false;
        }
        // A release more than 10 pixels from the press on either axis counts as a drag and selects
        // nothing.
        int gap = 10;
        if (x < pointerX - gap || x > pointerX + gap
                || y < pointerY - gap || y > pointerY + gap) {
            return false;
        }

        int len = labels.length;
        for (byte i = 0; i < len; i++) {
            // The row comes from the press point, not the release point. With getY 100 and
            // 16-pixel rows, row 0 covers 102 to 118 and row 1 118 to 134; a press at 118 picks
            // row 0 because rows are checked in order.
            int cellY = getY() + i * rowHeight + 2;
            if (pointerY >= cellY && pointerY <= cellY + rowHeight) {
                selected = i;
                // The tap is reported as FIRE with key code 0, as if the row had been chosen by
                // key.
                listener.handleKey(0, Canvas.FIRE, listenerId);
                pointerX = -1;
                return true;
            }
        }
        return false;
    }
}
