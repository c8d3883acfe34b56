package unnamed;

import java.util.Vector;

public interface ItemCollector {
	public int getHeight();

	/**
	 * Adds this element's items to the given vector, using the supplied coordinates.
	 */
	public void collectItems(int x, int y, int width, int height, Vector items);
}
