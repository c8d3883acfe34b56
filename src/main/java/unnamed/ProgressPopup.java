/*
 * Shows a centered white box with a message below an animated strip of six equal frames. The frame
 * strip, message and font are static and must be set before the private constructor runs. After
 * each layout, paint draws the box and the text once, and on later calls it redraws only the
 * clipped region of the current frame.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressPopup extends Widget
{

    private static ProgressPopup instance;
    private static Image frameStrip = null;
    private static String message;
    private static RfbFont font;
    private Timer animationTimer = null;
    private int frameIndex = 0;
    private final int frameCount = 6;
    private int frameHeight = -1;
    private int frameWidth = -1;
    private final long frameDelay = 80;
    private boolean painted = false;
    private int frameRight;
    private int frameY;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;

    private ProgressPopup()
    {
        frameHeight = frameStrip.getHeight();
        // Each frame is one sixth of the strip's width.
        frameWidth = frameStrip.getWidth() / frameCount;

        textWidth = font.stringWidth(message);
        textHeight = font.getHeight();
        layout();
    }

    public void layout()
    {
        // Half a text line of padding above the frame, then the frame, half a line, the text and
        // half a line below it, e.g. text 12 and frame 30 give 12 + 30 + 18 = 60.
        setHeight(textHeight + frameHeight + (textHeight / 2) * 3);
        // Uses the frame width when the frame is wider, otherwise the text width plus one line
        // height of margin.
        setWidth(frameWidth > textWidth ? frameWidth : textWidth + textHeight);

        setX((GameCanvas.getInstance().getWidth() - getWidth()) / 2);
        setY((GameCanvas.getInstance().getHeight() - getHeight()) / 2);

        frameRight = getX() + (getWidth() - frameWidth) / 2 + frameWidth;
        frameY = getY() + textHeight / 2;

        textX = getX() + (getWidth() - textWidth) / 2;
        textY = getY() + getHeight() - textHeight - textHeight / 2;

        // Forces the next paint to redraw the box and the text at the new position.
        painted = false;
    }

    public void paint(Graphics g)
    {
        if (!painted)
        {
            g.setClip(getX(), getY(), getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.fillRect(getX(), getY(), getWidth(), getHeight());
            g.setColor(0);
            g.drawRect(getX(), getY(), getWidth() - 1, getHeight()
                    - 1);

            font.drawString(g, textX, textY, message, Graphics.TOP | Graphics.LEFT);

            painted = true;
        }
        g.setClip(frameRight - frameWidth, frameY, frameWidth, frameHeight);
        // The strip is shifted so that frame frameIndex, counted from the strip's left edge, falls
        // inside the clip, e.g. index 0 places the strip's left edge at the clip's left edge.
        g.drawImage(frameStrip, frameRight - frameWidth * (frameIndex + 1), frameY, Graphics.LEFT | Graphics.TOP);

    }

    public synchronized static void stopAnimation()
    {
        if (instance != null)
        {
            instance.animationTimer.cancel();
            instance.animationTimer = null;
        }
    }

    public synchronized static void dismiss()
    {
        if (instance != null)
        {
            stopAnimation();
            instance = null;
        }
    }
}
