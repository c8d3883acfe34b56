package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen shown on the GameCanvas, which forwards its painting, keys, pointer events and
 * visibility changes to the current one.
 */
public interface GameScreen {

    void paint(Graphics g);

    /**
     * Called again by PickListScreen for every repeated key, so holding a key behaves like
     * pressing it repeatedly.
     */
    void keyPressed(int keyCode);

    void keyRepeated(int keyCode);

    /**
     * Called when the screen has become current, and again on resume.
     */
    void tick();

    void commandAction(Command c, Displayable d);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);

    /**
     * Called after the canvas size changed.
     */
    void update();

    /**
     * FramedScreen pauses its advert here and resumes it in showNotify.
     */
    void hideNotify();

    void showNotify();
}
