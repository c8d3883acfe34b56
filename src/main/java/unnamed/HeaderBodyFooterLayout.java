/*
 * Stacks a header, body and footer: the body sits just under the header and gets the area height
 * left after both.
 */
package unnamed;

import java.util.Vector;

public class HeaderBodyFooterLayout implements ItemLayout {
  private int height;

  public int getHeight() {
    return this.height;
  }

  public void layoutItems(int x, int y, int width, int areaHeight, Vector parts) {
    // parts must hold at least three Selectables, in header, body, footer order.
    this.layoutParts(x, y, width, areaHeight, (Selectable)parts.elementAt(0), (Selectable)parts.elementAt(1), (Selectable)parts.elementAt(2));
  }

  private void layoutParts(int x, int y, int width, int areaHeight, Selectable header, Selectable body, Selectable footer) {
    header.setBounds(x, y, width, areaHeight);
    footer.setBounds(x, y, width, areaHeight);
    areaHeight -= header.getHeight() + footer.getHeight();
    body.setBounds(x, y + header.getHeight(), width, areaHeight);
    // With area 200, header 20 and footer 30, the body starts at y + 20 with height 150. The
    // reported height runs from y to the footer's bottom.
    this.height = footer.getY() + footer.getHeight() - y;
  }
}
