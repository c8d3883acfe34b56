/*
 * Places items top to bottom at the given x and width, and records the height from the top of the
 * first item to the bottom of the last.
 */
package unnamed;

import java.util.Vector;

/**
* Stacks items vertically, one below the other.
*
*/
public class VerticalLayout implements ItemLayout {


     private int height;


     public void layoutItems (int x, int y, int width, int height, Vector items) {

          // An empty list leaves the previously recorded height unchanged.
          if (items.size() == 0) return;

          Selectable [] selectables = new Selectable [items.size()];

          for (int i=0 ; i<items.size() ; i++) selectables [i] = (Selectable) items.elementAt (i);

          layoutItems (x, y, width, height, selectables);

     }

     public void layoutItems (int x, int y, int width, int height, Selectable [] selectables) {

          if (selectables.length == 0) return;

          stackItems (x, y, width, height, selectables);


          // Example: items 20 and 30 high starting at y 10 end at 60, giving a height of 50.
          this.height = selectables [selectables.length - 1].getY() + selectables [selectables.length - 1].getHeight() - selectables [0].getY();

     }


     public int getHeight() {
          return height;
     }


     private void stackItems (int x, int y, int width, int height, Selectable [] selectables) {

          int topMost = y;
          int totalHeight = 0;



          Selectable selectable;

          for (int i=0 ; i<selectables.length ; i++) {

               selectable = selectables [i];

               // Each item is offered the height not used by the items above it.
               selectable.setBounds (x, topMost, width, height - totalHeight);

               // After the first item is placed, stacking continues from that item's own y, which
               // its setBounds may have moved.
               if (i == 0) topMost = selectable.getY();

               topMost = topMost + selectable.getHeight();
               totalHeight += selectable.getHeight();

          }


     }


}
