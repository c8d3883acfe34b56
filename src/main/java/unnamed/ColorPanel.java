/*
 * Fills its whole bounds with one fixed RGB color. paint clips to those bounds before filling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorPanel extends Widget {

    private int color;

    public ColorPanel(int color) {
        this.color = color;
    }

    public void paint(Graphics g) {
        g.setClip(getX(), getY(), getWidth(), getHeight());
        g.setColor(color);
        g.fillRect(getX(), getY(), getWidth(), getHeight());
    }

    
}
