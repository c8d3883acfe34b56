/*
 * Draws a row that cannot take focus, with an icon at the left and its text right-aligned, on
 * white, with two underline rows in lineColor. setBounds must run before paint. It fixes the
 * height from the icon and the font, centres the icon vertically and shortens the text to fit,
 * which also computes the text position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A piece of text with an icon.
 */
public class ImageLabel extends Widget {

	public int lineColor = 0x6B99;
	private Image icon;
	private String text;
	private RfbFont font;
	private int iconY;
	private int textX;
	private int textY;

	public ImageLabel(Image image, String text, RfbFont font) {
		this.icon = image;
		this.font = font;
		this.text = text;
		setFocusable(false);
	}

	public void setBounds(int x, int y, int w, int h) {
		// The height argument is ignored: the row is as tall as the taller of icon and font plus
		// 4, e.g. a 16 pixel icon and a 12 pixel font give 20.
		super.setBounds(x, y, w, preferredHeight(icon, font));
		iconY = (getHeight() - icon.getHeight()) / 2;
		fitText();
	}

	public static int preferredHeight(Image image, RfbFont font) {
		int h = image.getHeight();
		if (font.getHeight() > h) {
			h = font.getHeight();
		}
		return h + 4;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.fillRect(getX(), getY(), getWidth(), getHeight());
		g.drawImage(icon, 0, iconY, Graphics.TOP | Graphics.LEFT);

		if (text != null && text.length() > 0) {
			// Any RuntimeException from the font is swallowed so the underline still paints.
			try {
				font.drawString(g, textX, textY, text,
					Graphics.TOP | Graphics.LEFT);
			} catch (RuntimeException e) {
			}
		}

		g.setColor(lineColor);
		g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);

		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

		// Restores the clip to the whole canvas, because paint narrowed it to this row at its
		// start.
		g
				.setClip(0, 0, GameCanvas.getInstance().getWidth(),
						GameCanvas.getInstance().getHeight());

	}

	private void fitText() {
		if (text == null || text.length() == 0) {
			return;
		}
		// Trims characters until the text plus ".." fits, 2 pixels narrower than the space left of
		// the icon width, or no text is left. The field text is replaced permanently.
		int availableWidth = getWidth() - icon.getWidth() - 4;
		if (font.stringWidth(text) > availableWidth) {
			availableWidth -= 2;
			int ellipsizedWidth = font.stringWidth("..");
			while (text.length() > 0 && font.stringWidth(text) > availableWidth - ellipsizedWidth) {
				text = text.substring(0, text.length() - 1);
			}
			text = new StringBuffer().append(text).append("..").toString();
		}
		// Runs whether or not trimming happened. textX right-aligns the text with a margin of
		// width/80 plus 1, e.g. width 240 and text width 100 give 240-100-3-1 = 136.
		textY = (getHeight() - font.getHeight()) / 2;
		textX = getWidth() - font.stringWidth(text) - getWidth() / 80 - 1;
	}
}
