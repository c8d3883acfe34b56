package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Passive widget to display an image. When an image is present, the widget
 * takes the image's size.
 * 
 */
public class ImageView extends Widget {

	private Image image;

	public ImageView(Image image) {
		this.image = image;
	}

	public void setBounds(int x, int y, int width, int height) {
		// The image size overrides the size passed in; with no image, paint draws nothing.
		if (image != null)
			super.setBounds(x, y, image.getWidth(), image.getHeight());
		else
			super.setBounds(x, y, width, height);
	}

	public void paint(Graphics g) {
		if (image != null)
			g.drawImage(image, getX(), getY(), Graphics.TOP | Graphics.LEFT);
	}

	public Image getImage() {
		return image;
	}
}
