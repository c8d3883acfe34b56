/*
 * Places items in rows of two, left then right, each half the width. A row's height is that of the
 * taller item in the pair and the next row starts below it. height is the span from startY to the
 * bottom of the last item, less one.
 */
package unnamed;

import java.util.Vector;

public class TwoColumnLayout implements ItemLayout {

	private int height;

	public void layoutItems(int startX, int startY, int width, int itemHeight,
			Vector items) {
		Selectable[] res = new Selectable[items.size()];
		for (int i = 0; i < items.size(); i++) {
			res[i] = (Selectable) items.elementAt(i);
		}
		layoutItems(startX, startY, width, itemHeight, res);

	}

	public void layoutItems(int startX, int startY, int width, int itemHeight,
			Selectable[] items) {
		int itemWidth = width / 2;
		int rx = startX + itemWidth;
		int y = startY;

		for (int i = 0; i < items.length; i++) {
			Selectable s = items[i];
			if (i % 2 == 0) { // left
				s.setBounds(startX, y, itemWidth, itemHeight);
			} else {
				// With an odd count the last item sits alone on the left and y does not advance.
				Selectable upper = items[i - 1];
				s.setBounds(rx, y, itemWidth, itemHeight);
				if (upper.getHeight() < s.getHeight())
					y = s.getY() + s.getHeight();
				else
					y = upper.getY() + upper.getHeight();
			}
		}
		// Needs at least one item, since height is read from the last one.
		this.height = items[items.length - 1].getY()
				+ items[items.length - 1].getHeight() - startY - 1;
	}

	public int getHeight() {
		return height;
	}

}
