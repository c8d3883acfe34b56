/*
 * Shows an advert image as row 0 of the owning screen's list, framed by a 2-pixel border that
 * changes colour with selection. With no advert, or when the layout width is narrower than the
 * image, row 0 is made skippable and the panel collapses to nothing. Pressing FIRE or action 2001
 * sends the advert to the network dispatcher when it has alt text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImagePanel extends Widget implements KeyHandler {

	private ScrollableListScreen screen;

	private Advert advert;

	private Image image;

	private int imageX, imageY;

	public ImagePanel(Advert impression, ScrollableListScreen screen) {
		this.advert = impression;
		this.screen = screen;
		if (impression != null) {
			setFocusable(true);
			image = Image.createImage(impression.imageData, 0,
					impression.imageData.length);
		} else
			screen.list.setSkipIndices(new int[] { 0 });
		// Selection starts at row 1 whether or not an advert is present.
		screen.list.selectedIndex = 1;
	}

	public void paint(Graphics g) {
		if (image != null) {
			g.setColor(16777215);
			g.fillRect(getX(), getY(), getWidth(), getHeight());

			if (isSelected()) {
				g.setColor(16267046);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g.setColor(4108013);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			} else {
				g.setColor(16777215);
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			}

			g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int getHeight() {
		// Two pixels of border above and below the image.
		if (image != null)
			return image.getHeight() + 4;
		else
			return 0;
	}

	public void setBounds(int x, int y, int width, int height) {
		if (image != null) {
			if (width >= image.getWidth()) {
				setX(x);
				setY(y);
				setWidth(width);
				setHeight(image.getHeight() + 4);

				imageY = y + 2;
				// Example: width 240 and a 200-wide image give imageX 20.
				imageX = (getWidth() - image.getWidth()) / 2;
			} else {

				// hide when the image doesn't fit
				screen.list.setSkipIndices(new int[] { 0 });
				screen.list.selectedIndex = 1;

				// Dropping the image is permanent: later setBounds calls do nothing, paint draws
				// nothing and keys are refused.
				image = null;

				setFocusable(false);

				setX(x);
				setY(y);
				setWidth(0);
				setHeight(0);
			}
		}
	}

	public boolean handleKey(int keyCode, int gameAction) {
		// nothing to act on without an image
		if (image == null)
			return false;

		if (gameAction == GameCanvas.FIRE || gameAction == 2001) {
			try {
				if (advert.altText != null && advert.altText.length() > 0)
					AppContext.getNetwork().dispatch(advert,
							AdvertQueue.getInstance());
			} catch (Throwable t) {
				// ignore
			}
			return true;
		} else
			return false;
	}

}
