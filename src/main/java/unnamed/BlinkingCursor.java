/*
 * Keeps one shared two-pixel caret that a timer redraws every 500 ms by briefly adding it as an
 * overlay to the item canvas and forcing a repaint. Each paint call flips between a fixed dark
 * gray and the configured color, so the caret blinks as the repaints alternate. configure moves
 * and recolors the shared caret, start begins the timer chain and stop cancels it. The timer
 * thread reads the stopped and paused flags to skip repaints that arrive after stop.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class BlinkingCursor implements Selectable
{

    /**
     * The single instance that configure, getInstance, startShared and stopShared all act on, so
     * every caller moves and restarts the same caret.
     */
    private static final BlinkingCursor instance = new BlinkingCursor();
    private TimerTask blinkTask;
    private Timer blinkTimer;
    /**
     * Flipped at the end of each paint call, so successive repaints alternate between the dark
     * gray and the configured color.
     */
    private boolean caretOn = true;
    private int color;
    /**
     * Volatile because stop runs on a caller's thread while the timer thread reads it through
     * isStopped.
     */
    private volatile boolean stopped;
    /**
     * True until start and set again by stop; while it is true a timer run returns without
     * repainting.
     */
    private boolean paused = true;
    public int x, y;
    public int height;
    /**
     * Counts timer runs. Only the first run, at zero, repaints without adding the caret as an
     * overlay.
     */
    private long tick;
    private boolean finished;

    /**
     * Only moves and recolors the shared caret; it does not start the timer, so start must follow
     * for blinking.
     */
    public static BlinkingCursor configure(int color, int x, int y, int caretHeight)
    {
        instance.x = x;
        instance.y = y;
        instance.height = caretHeight;
        instance.color = color;
        return instance;
    }

    public static BlinkingCursor getInstance()
    {
        return instance;
    }

    private void scheduleBlink()
    {
        if (stopped)
        {
            return;
        }
        // Cancelling any earlier timer keeps a single blink chain, so repeated start calls don't
        // stack up repaints.
        if (blinkTimer != null)
        {
            blinkTimer.cancel();
        }
        blinkTimer = new Timer();
        blinkTask = new TimerTask()
        {
            public void run()
            {
                if (isFinished(BlinkingCursor.this))
                {
                    return;
                }

                if (isStopped(BlinkingCursor.this) || wasPaused(BlinkingCursor.this))
                {
                    return;
                }

                if (getTick(BlinkingCursor.this) == 0)
                {
                    GameCanvas.repaintNow();
                } else
                {
                    // The caret joins the overlays only for this one forced repaint and is removed
                    // straight after.
                    ItemCanvas.addOverlay(BlinkingCursor.this);
                    GameCanvas.repaintNow();
                    ItemCanvas.removeOverlay(BlinkingCursor.this);
                }
                nextTick(BlinkingCursor.this);
            }
        };

        // First run at once, then every 500 ms.
        blinkTimer.schedule(blinkTask, 0L, 500);
    }

    public void start()
    {
        stopped = false;
        paused = false;
        caretOn = true;
        scheduleBlink();
    }

    public void stop()
    {
        // Set before cancelling, so a run already under way sees it and skips its repaint.
        stopped = true;
        if (blinkTimer != null)
        {
            blinkTimer.cancel();
        }
        if (blinkTask != null)
        {
            blinkTask.cancel();
        }
        blinkTimer = null;
        blinkTask = null;
        paused = true;
    }

    public void paint(Graphics g)
    {
        if (stopped)
        {
            return;
        }
        if (caretOn)
        {
            g.setColor(0x424242);
        } else
        {
            g.setColor(color);
        }
        // Two adjacent one-pixel lines give the two-pixel width that getWidth reports.
        g.drawLine(x, y + height, x, y);
        g.drawLine(x + 1, y + height, x + 1, y);
        caretOn = !caretOn;
    }

    public static void stopShared()
    {
        if (instance != null)
        {
            instance.stop();
        }
    }

    public static void startShared()
    {
        if (instance != null)
        {
            instance.start();
        }
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return 2;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public boolean isEnabled()
    {
        return false;
    }

    public boolean isSelected()
    {
        return false;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setBounds(int x1, int y1, int w, int h)
    {
    }

    public void setFocused(boolean s)
    {
    }

    private static boolean isFinished(BlinkingCursor cursor)
    {
        return cursor.finished;
    }

    private static boolean isStopped(BlinkingCursor cursor)
    {
        return cursor.stopped;
    }

    private static boolean wasPaused(BlinkingCursor cursor)
    {
        return cursor.paused;
    }

    private static long getTick(BlinkingCursor cursor)
    {
        return cursor.tick;
    }

    private static long nextTick(BlinkingCursor cursor)
    {
        // Post-increment returns the old count; callers ignore the result.
        return cursor.tick++;
    }
}
