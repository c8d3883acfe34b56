/*
 * Shows a loading screen: a white background, a centered logo, an optional centered message and a
 * row of five pips, one highlighted in turn by a one-shot timer task that reschedules itself every
 * 400 ms. A static current-screen reference lets other code stop, resume or clear the animation of
 * the latest screen. showDialog switches painting to a two-choice dialog. Key and pointer events
 * run on new threads that forward to the dialog and repaint. The dialog's choice returns through
 * handleKey: the left choice restarts the animation and starts login, and the right choice exits
 * the app.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen implements GameScreen, KeyListener
{

    private ImageView logoSprite;
    private Image pipImage;
    private Image highlightedPipImage;

    private int pipY;
    private int pipStartX;
    private Timer animationTimer = null;
    /**
     * Counted from 1, because paint highlights pip index highlightedPip - 1; the initial 0
     * highlights no pip, and the animation then cycles 1 to 5.
     */
    public int highlightedPip = 0;
    private final int pipCount = 5;
    public final long frameDelay = 400L;
    private int width;
    private int height;
    private String message;
    private RfbFont font;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private Image overlayImage;
    private ChoiceDialog dialog;
    /**
     * Written under the object lock in stopAnimation but read without it at the start of each
     * timer run, hence volatile.
     */
    private volatile boolean animationStopped;
    /**
     * Set by the constructor and by startAnimation, and cleared by clearCurrent; the static
     * helpers act on it.
     */
    private static LoadingScreen currentScreen;

    public LoadingScreen(String message)
    {
        // Registered before the images load, so the static helpers reach this screen as soon as it
        // exists.
        currentScreen = this;
        this.message = message;

        Image logoBitmap = null;
        try
        {
            logoBitmap = Image.createImage("/resources/foreca_logo.png");
            pipImage = Image.createImage("/resources/pip.png");
            highlightedPipImage = Image.createImage("/resources/highlighted-pip.png");
        }
        catch (IOException e)
        {
            // If any of the three images can't be read, construction fails with an unchecked
            // exception that doesn't carry the cause.
            throw new RuntimeException();
        }
        logoSprite = new ImageView(logoBitmap);

        layout();
    }

    public void layout()
    {
        width = GameCanvas.getInstance().getWidth();
        height = GameCanvas.getInstance().getHeight();
        // Centers the logo horizontally, a tenth of the screen height below the top.
        logoSprite.setBounds(
                (width - logoSprite.getImage().getWidth()) / 2, height
                / 10, width, height);
        // Centers the row of five pips, e.g. width 240 and 16-pixel pips give (240 - 80) / 2 = 80.
        pipStartX = (width - pipCount * pipImage.getWidth()) / 2;
        // The bottom of the pip row sits a tenth of the screen height above the bottom edge.
        pipY = height - pipImage.getHeight() - height / 10;
        setMessage(message);
    }

    public void setMessage(String mess)
    {
        this.message = mess;
        // With a null message the old text metrics remain, but paint skips the text because it
        // checks the message too.
        if (message != null)
        {
            font = FontCache.getInstance().get("OnlyFont");
            textWidth = font.stringWidth(message);
            textHeight = font.getHeight();
            // centrarea textului
            textX = (GameCanvas.getInstance().getWidth() - textWidth) / 2;
            // The message sits 10 pixels above the pip row, so layout must set pipY before it
            // calls setMessage.
            textY = pipY - font.getHeight() - 10;
        }
    }

    public void paint(Graphics g)
    {
        // Width stays 0 only if layout saw a zero-sized canvas, so layout is retried at paint
        // time.
        if (width == 0)
        {
            layout();
        }
        // While a dialog is shown it owns the whole paint and nothing of the loading screen is
        // drawn. It is read once, as a key thread may clear it meanwhile.
        ChoiceDialog dialog = this.dialog;
        if (dialog != null)
        {

            dialog.paint(g);
            return;
        }
        g.setClip(0, 0, width, height);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        logoSprite.paint(g);

        if (font != null && message != null)
        {
            // The clip confines the font's drawing to the measured text box.
            g.setClip(textX, textY, textWidth, textHeight);
            font.drawString(g, textX, textY, message, 20);
        }
        g.setClip(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight());

        for (int i = 0; i < pipCount; i++)
        {
            Image drawingImage = pipImage;
            if (i == highlightedPip - 1)
            {
                drawingImage = highlightedPipImage;
            }
            g.drawImage(
                    drawingImage,
                    pipStartX + i * pipImage.getWidth(),
                    pipY, Graphics.TOP | Graphics.LEFT);
        }

        // The splash image is centered over everything else.
        if (overlayImage != null)
        {
            g.drawImage(overlayImage, (GameCanvas.getInstance().getWidth() - overlayImage.getWidth()) / 2,
                    (GameCanvas.getInstance().getHeight() - overlayImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

    }

    public void tick()
    {
        // startAnimation resets the stopped flag only when no timer exists, so stopping first is
        // what lets a stopped chain start again.
        stopAnimation();
        startAnimation();
    }

    public void update()
    {
        stopAnimation();
        layout();
        tick();
    }

    public void showDialog(String message)
    {
        // Stops the pips and drops this screen as current before the dialog takes over painting.
        clearCurrent();
        dialog = new ChoiceDialog(message, Messages.getMessage(188), Messages.getMessage(27));
        // The listener data 0 is not read by handleKey.
        dialog.setListener(this, (byte) 0);
        dialog.setFocused(true);
        dialog.layout();
        GameCanvas.repaintNow();
    }

    public void hideNotify()
    {
        stopAnimation();
    }

    public void showNotify()
    {
        startAnimation();
    }

    public static void stopCurrent()
    {
        if (currentScreen != null)
        {
            currentScreen.stopAnimation();
        }
    }

    /**
     * Resumes the loading current screen
     */
    public static void resumeCurrent()
    {
        if (currentScreen != null)
        {
            currentScreen.showNotify();
            GameCanvas.requestRepaint();
        }
    }

    /**
     * Stops the animation timer and forgets the current screen.
     */
    public static void clearCurrent()
    {
        if (currentScreen != null)
        {
            currentScreen.stopAnimation();
            currentScreen = null;
        }
    }

    public static void showDialogOnCurrent(String message)
    {
        GameScreen shown = GameCanvas.getInstance().getScreen();
        // Does nothing unless the canvas is showing a loading screen.
        if (shown instanceof LoadingScreen)
        {
            ((LoadingScreen) shown).showDialog(message);
        }
    }

    public void setOverlayImage(Image im)
    {
        this.overlayImage = im;
    }

    public static LoadingScreen getCurrent()
    {
        return currentScreen;
    }

    public static void showSplash()
    {
        byte[] arr = AppContext.getBranding().getIcon();
        Image imSplash = Image.createImage(arr, 0, arr.length);
        // Needs a current screen. The calling thread then blocks for five seconds while the splash
        // shows.
        currentScreen.setOverlayImage(imSplash);
        GameCanvas.repaintNow();
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Each call schedules one task 400 ms ahead on the shared timer, and that task calls this
     * method again, which forms the animation chain. Setting currentScreen makes the animating
     * screen the current one.
     */
    public synchronized void startAnimation()
    {
        if (animationTimer == null)
        {
            animationStopped = false;
            animationTimer = new Timer();
            currentScreen = this;
        }
        TimerTask animationTask = new TimerTask()
        {

            public void run()
            {
                if (animationStopped)
                {
                    return;
                }

                // Wraps from 5 to 1: after 5, the next value is 6, which is past pipCount, so it
                // resets to 1.
                highlightedPip++;
                if (highlightedPip > pipCount)
                {
                    highlightedPip = 1;
                }

                GameCanvas.getInstance().repaint();

                // Checked under the lock of stopAnimation, so a stop while this frame ran ends the
                // chain.
                synchronized (LoadingScreen.this)
                {
                    if (!animationStopped)
                    {
                        startAnimation();
                    }
                }
            }
        };
        animationTimer.schedule(animationTask, frameDelay);
    }

    public synchronized void stopAnimation()
    {
        if (animationTimer != null)
        {
            // Set before cancelling, so a run already in progress sees it at its locked check and
            // does not reschedule.
            animationStopped = true;
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    public void pointerDragged(int x, int y)
    {
    }

    public void commandAction(Command c, Displayable d)
    {
    }

    public void keyRepeated(int key)
    {
    }

    public void keyPressed(final int key)
    {
        // The work runs off the event thread, and serviceRepaints makes the repaint finish before
        // that thread ends.
        new Thread()
        {
            public void run()
            {
                try
                {
                    int gameAction = KeyMapper.mapKey(key, GameCanvas.getInstance());
                    // With no dialog shown, a key only triggers a repaint.
                    if (dialog != null)
                    {
                        dialog.handleKey(key, gameAction);
                    }

                    GameCanvas.getInstance().repaint();
                    GameCanvas.getInstance().serviceRepaints();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    public void pointerPressed(final int x, final int y)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    if (dialog != null)
                    {
                        dialog.onPress(x, y);
                    }

                    GameCanvas.getInstance().repaint();
                    GameCanvas.getInstance().serviceRepaints();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    public void pointerReleased(final int x, final int y)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    if (dialog != null)
                    {
                        dialog.onRelease(x, y);
                    }

                    GameCanvas.getInstance().repaint();
                    GameCanvas.getInstance().serviceRepaints();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    public boolean handleKey(int id, int key, int listenerData)
    {
        // 2001 / 2002 are the dialog's left / right choices
        if (key == 2001 || (dialog.isLeftSelected() && key == Canvas.FIRE))
        {
            // Clearing the dialog lets paint draw the loading screen again, and the stop/start
            // pair restarts the pips.
            dialog = null;
            stopAnimation();
            startAnimation();
            UpdatePrompt.performLogin();
            return true;
        } else if (key == 2002 || (!dialog.isLeftSelected() && key == Canvas.FIRE))
        {
            ForecaMidlet.exitApp();
            return true;
        }

        // Any other key is still reported as handled.
        return true;
    }
}
