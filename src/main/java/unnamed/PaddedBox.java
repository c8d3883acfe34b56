/*
 * Group of focusable items laid out inside a margin and painted over a solid background colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* A collection of items with a margin on all sides.
*
*/
public class PaddedBox extends FocusGroup {

     private int paddingX;
     private int paddingY;

     private int backgroundColor;

     public PaddedBox (ItemLayout layout, int paddingX, int paddingY, int backgroundColor) {

          super (layout);
          this.paddingX = paddingX;
          this.paddingY = paddingY;
          this.backgroundColor = backgroundColor;

     }

     public void setBounds (int x, int y, int width, int height) {

          // Items get the box minus the padding on each side. The box's height comes from the
          // layout, not from the requested height: a layout height of 40 with paddingY 4 gives 48.
          getItemLayout().layoutItems (x + paddingX, y + paddingY, width - 2*paddingX, height - 2* paddingY, items);

          setX (x);
          setY (y);

          setWidth (width);
          setHeight (getItemLayout().getHeight() + 2*paddingY);

     }


     public void paint (Graphics g) {


          // Clips to the box so that the background fill and the items stay inside it.
          g.setClip (getX(), getY(), getWidth(), getHeight());

          g.setColor (backgroundColor);
          g.fillRect (getX(), getY(), getWidth(), getHeight());

          super.paint (g);

     }

}
