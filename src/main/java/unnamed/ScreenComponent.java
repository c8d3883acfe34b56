/*
 * Contract for a screen part that is painted and refreshed, receives key and touch events, reports
 * its size and exposes its two soft buttons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenComponent {

    boolean isDone();

    void paint(javax.microedition.lcdui.Graphics g);

    void refresh();

    boolean handleKey(int key, int modifiers);

    boolean onPress(int x, int y);

    boolean onRelease(int x, int y);

    int getHeight();

    int getWidth();

    Menuable getLeftButton();

    Menuable getRightButton();

    void reset();

    void setBusy(boolean busy); 
}
