/*
 * Declares what a focusable screen element exposes: bounds, position, size, painting, enabled,
 * focus and selection state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Selectable
{
   void setBounds(int x, int y, int w, int h);

   int getWidth();

   int getHeight();

   void paint(Graphics graphics);

   boolean isEnabled();

   void setFocused(boolean focused);

   boolean isSelected();

   int getX();

   int getY();
}
