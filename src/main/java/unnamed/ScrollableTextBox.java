/*
 * Shows wrapped text in a box that scrolls by up/down keys or by dragging, with a scroll bar drawn
 * when the content is taller than the visible area. setBounds wraps the text to the width left
 * beside the scroll bar and computes the content height and scroll range, so it must run before
 * paint. setScrollOffset clamps every scroll change, keeps the bar in step and tells a listener
 * the first time the end is reached. paint draws the lines directly, or through a buffered image
 * three screens tall that is redrawn only when the view leaves it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableTextBox extends TouchRegion
{

    private boolean needsRedraw = true;
    private final SliderControl scrollBar;
    private String text;
    private LabelList wrappedLines;
    private BufferedView bufferedView;
    private boolean buffered;
    /**
     * Pixels moved per key press; when the step is set to 0 it becomes a page of whole lines.
     */
    private int scrollStep = 80;
    /**
     * True when the step was set to 0: paint then clips to whole lines and keys move by a page of
     * whole lines.
     */
    private boolean snapToLines;
    private RfbFont font;
    private int dragStartY;
    private int dragStartOffset;

    private int lineSpacing;
    /**
     * Pixels of content scrolled above the box's top, kept by setScrollOffset between 0 and
     * scrollRange minus the height.
     */
    public int scrollOffset = 0;

    public int contentHeight;
    /**
     * Content height plus a sixth of the box height when the content overflows, so the last line
     * can scroll clear of the bottom edge.
     */
    public int scrollRange;

    /**
     * Only ever set to true, so the listener hears about the end once for the life of this box.
     */
    private boolean reachedEnd;
    private KeyListener listener;
    private int listenerData;

    public ScrollableTextBox(String text, RfbFont font, int lineSpacing)
    {
        this(text, font, lineSpacing, defaultScrollBar());
    }

    public ScrollableTextBox(String text, RfbFont font, int lineSpacing, SliderControl scrollBar)
    {
        this.text = text;
        this.font = font;
        this.lineSpacing = lineSpacing;
        this.scrollBar = scrollBar;
        setFocusable(true);
    }

    private static SliderControl defaultScrollBar()
    {
        return Host.getInstance().getRootScreen();
    }

    public ScrollableTextBox(String text, RfbFont font)
    {
        this(text, font, 2);

    }

    public void setText(String text)
    {
        this.text = text;
        // A new text resets the scroll position and drops the buffer, and is re-wrapped only if
        // the box was already laid out.
        scrollOffset = 0;
        bufferedView = null;
        if (wrappedLines != null)
        {
            setBounds(getX(), getY(), getWidth(), getHeight());
        }
    }

    public void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(getX(), getY(), getWidth(), getHeight());
        int h = getHeight();
        if (snapToLines)
        {
            // Trims the height to whole lines, e.g. height 100 with 14-pixel lines gives 100 - 100
            // % 14 = 98.
            h -= h % (font.getHeight() + lineSpacing);
        }
        g.setClip(getX(), getY(), getWidth(), h);
        // Translating lets drawLines and the buffer work in coordinates local to the box.
        g.translate(getX(), getY());
        if (buffered)
        {
            if (bufferedView == null)
            {
                bufferedView = new BufferedView();
            }
            bufferedView.paint(g);
        } else
        {
            drawLines(g, scrollOffset, h);
        }
        g.translate(-getX(), -getY());
        if (contentHeight > h)
        {
            g.setClip(getX(), getY(), getWidth(), getHeight());
            scrollBar.paint(g);
        }
        needsRedraw = false;
    }

    /**
     * Keeps an off-screen image, three screens tall, of the lines around the
     * scroll position and redraws it only when the visible area leaves it.
     */
    private final class BufferedView {

        private final Image buffer;
        /**
         * Starts at MIN_VALUE so covers is false on the first paint and forces a full draw.
         */
        private int bufferTop = Integer.MIN_VALUE;
        private final int bufferHeight;
        private final ScrollableTextBox owner;

        {
            owner = ScrollableTextBox.this;
        }

        public BufferedView()
        {
            bufferHeight = GameCanvas.getInstance().getHeight() * 3;
            buffer = Image.createImage(owner.getWidth(), bufferHeight);
        }

        private boolean covers(int scrollOffset)
        {
            // True when the whole visible window lies inside the buffered band.
            return /*lower bound */bufferTop <= scrollOffset && bufferTop + bufferHeight >= scrollOffset + owner.getHeight();
        }

        private int clampTop(int scrollOffset)
        {
            // Places the band so the visible bottom sits near its middle, e.g. offset 500, box 200
            // and band 960 give 500 + 200 - 480 = 220, before clamping to the content.
            int top = scrollOffset + owner.getHeight() - bufferHeight / 2;
            if (top < 0)
            {
                top = 0;
            } else if (top > owner.contentHeight - bufferHeight)
            {
                top = owner.contentHeight - bufferHeight;
            }
            return top;
        }

        private void redraw(int scrollOffset)
        {
            if (!covers(scrollOffset))
            {
                bufferTop = clampTop(scrollOffset);
                Graphics g = buffer.getGraphics();
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, owner.getWidth(), bufferHeight);
                owner.drawLines(g, bufferTop, bufferHeight);
            }
        }

        public void paint(Graphics g)
        {
            redraw(owner.scrollOffset);
            // Shifts the image so band row scrollOffset lands at the box top, e.g. bufferTop 220
            // and offset 500 draw it at -280.
            g.translate(0, bufferTop - owner.scrollOffset);
            g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.translate(0, owner.scrollOffset - bufferTop);
        }
    }

    public void drawLines(Graphics g, int top, int visibleHeight)
    {
        int lineHeight = font.getHeight() + lineSpacing;
        int firstVisibleLine = top / lineHeight;
        // The exclusive end line index of the view, rounded up so a partly visible
        // last line is drawn, e.g. top 0, height 100, line 14 gives 8.
        int visibleEndLine = (top + visibleHeight + lineHeight - 1) / lineHeight;
        Vector labels = wrappedLines.labels;
        int endLine = Math.min(labels.size(), visibleEndLine);
        for (int i = firstVisibleLine; i < endLine; i++)
        {
            String line = (String) labels.elementAt(i);
            // A partly visible first line gets a negative y, and the clip cuts off its top.
            font.drawString(g, 0, i * lineHeight - top, line, 0);
        }
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        scrollBar.setBounds(x, getY(), width, getHeight());
        // Lines are wrapped to the box width minus the scroll bar width.
        int lineWidth = width - scrollBar.getWidth();
        wrappedLines = TextWrapper.wrapString(text, font, lineWidth);

        int totalHeight = (font.getHeight() + lineSpacing) * wrappedLines.labels.size();
        contentHeight = totalHeight;
        if (snapToLines)
        {
            // In snap mode a key moves by the whole lines that fit, recomputed here for the new
            // height.
            scrollStep = height - height % (font.getHeight() + lineSpacing);
        }
        if (totalHeight > height)
        {
            // E.g. a content height of 300 and a box height of 120 give a range of 320, a maximum
            // of 200 and a bar step of 200 * 120 / 320 = 75.
            scrollRange = totalHeight + height / 6;
            int effectiveScroll = scrollRange - height;
            scrollBar.setValue(0);
            scrollBar.setMinValue(0);
            scrollBar.setMaxValue(effectiveScroll);
            scrollBar.setStepSize(effectiveScroll * height / scrollRange);
            scrollBar.setBounds(x, getY(), width, getHeight());
        } else
        {
            scrollRange = totalHeight;
        }
    }

    public boolean handleKey(int keyCode, int gameAction)
    {
        int oldScroll = scrollOffset;
        int newScroll;
        if (gameAction == Canvas.DOWN)
        {
            newScroll = oldScroll + scrollStep;
        } else if (gameAction == Canvas.UP)
        {
            newScroll = oldScroll - scrollStep;
        } else
        {
            // Other keys are not consumed, so the caller can handle them.
            return false;
        }
        setScrollOffset(newScroll);
        needsRedraw = true;
        return true;
    }

    public void setScrollStep(int step)
    {
        // A step of 0 means paging by whole lines, computed from the current height.
        snapToLines = step == 0;
        this.scrollStep = step;
        if (step == 0)
        {
            int lineHeight = font.getHeight() + lineSpacing;
            this.scrollStep = getHeight() - getHeight() % lineHeight;
        }
    }

    public void setScrollOffset(int newScroll)
    {

        if (scrollBar == null)
        {
            return;
        }
        if (newScroll < 0)
        {
            scrollOffset = 0;
        } else
        {
            // The largest offset that keeps the scroll range's end at the box bottom, or 0 when
            // everything fits.
            int maxScroll = scrollRange - getHeight();
            if (maxScroll < 0)
            {
                maxScroll = 0;
            }
            if (newScroll > maxScroll)
            {
                scrollOffset = maxScroll;
                if (!reachedEnd)
                {
                    reachedEnd = true;
                    if (listener != null)
                    {
                        // The listener gets key 0, action 0 and the stored data.
                        listener.handleKey(0, 0, listenerData);
                    }
                }
            } else
            {
                scrollOffset = newScroll;
            }
        }
        scrollBar.setValue(scrollOffset);
    }

    public boolean onDrag(int x, int y)
    {
        int dy = y - dragStartY;
        setScrollOffset(dragStartOffset - dy);
        // Repaints only when the drag distance is a multiple of 5 pixels, including 0, which
        // limits repaints while dragging.
        if (dy % 5 == 0)
        {
            GameCanvas.getInstance().repaint();
        }
        return true;
    }

    public boolean onPress(int x, int y)
    {
        // Later drags move relative to this point, e.g. dragging up 30 pixels scrolls down 30.
        dragStartY = y;
        dragStartOffset = scrollOffset;
        return true;
    }

    public boolean onRelease(int x, int y)
    {
        return false;
    }

    public void setListener(KeyListener client, int listenerData)
    {
        this.listener = client;
        this.listenerData = listenerData;
    }

    public boolean isAtEnd()
    {
        return reachedEnd;
    }
}
