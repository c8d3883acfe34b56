/*
 * Fills its bounds with a fixed light background and draws its image centred in them; it
 * implements the clickable-item contract but consumes no input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A simple widget that displays an image in the centre of the bounds of the widget. */
public class ImageWidget extends ImageView implements ClickableItem {

	public ImageWidget(Image image) {
		super(image);
	}

	public void setBounds(int x, int y, int width, int height) {
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
	}

	public void paint(Graphics g) {
		g.setColor(0xe9eff5);
		g.fillRect(getX(), getY(), getWidth(), getHeight());
		if (getImage() != null) {
			// Each offset is half the spare space. For example, a 40 px wide image in a 100 px
			// wide widget is drawn 30 px in. An image larger than the widget gets a negative
			// offset and overflows both sides equally.
			g.drawImage(getImage(),
					getX() + ((getWidth() - getImage().getWidth()) / 2),
					getY() + ((getHeight() - getImage().getHeight()) / 2),
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Every input callback returns false, so presses, releases, drags and keys are left for the
	 * caller to handle.
	 */
	public boolean onPress(int x, int y) { return false; }
	public boolean onRelease(int x, int y) { return false; }
	public boolean onDrag(int x, int y) { return false; }
	public boolean isInteractive() { return false; }
	public boolean handleKey(int keyCode, int gameAction) { return false; }
	
}
