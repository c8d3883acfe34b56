package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps key codes to the actions the screens handle: the left and right soft keys to 2001 and
 * 2002, the digit keys to 0 (the screens read them as digits), any other key to the canvas's game
 * action, or 0.
 */
public class KeyMapper {

    public static int mapKey(int keyCode, Canvas canvas) {
        // The soft keys are checked first because they have no game action of their own.
        if (keyCode == -6) {
            return 2001;
        }
        if (keyCode == -7) {
            return 2002;
        }
        // Digits return 0 before getGameAction is asked, so keys such as 2, 4, 6 and 8 never turn
        // into directions.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 0;
        }
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static int getGameAction(int keyCode) {
        return mapKey(keyCode, GameCanvas.getInstance());
    }
}
