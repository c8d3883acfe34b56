package unnamed;

import java.util.Vector;

/**
 * Used as VerticalLayout for FramedScreen's content group and as ListLayout for PanelScreen.
 */
public interface ItemLayout {
	public int getHeight();

	/**
	 * Lays out the items in the given vector within the given area.
	 */
	public void layoutItems(int x, int y, int width, int height, Vector items);
}
