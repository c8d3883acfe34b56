/*
 * Draws a title bar whose background is built from sprite frames: a cap at each end, the right one
 * drawn mirrored, with the middle tiled. Frames 2 and 3 replace 0 and 1 while selected. The bar's
 * height is always the sprite height, and a title with an optional subtitle is centred
 * horizontally and stacked in the middle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class TiledTitleBar extends Widget {
	private static final MirrorDetector tileHelper = MirrorDetector
			.getInstance();

	private final Sprite sprite;

	private final int tileWidth;

	private final String title;

	private final RfbFont titleFont;

	private final String subtitle;

	private final RfbFont subtitleFont;

	private final int titleOffset;

	private int titleX;

	private int subtitleX;

	public TiledTitleBar(String title, RfbFont titleFont, String subtitle,
			RfbFont subtitleFont, Sprite sprite) {
		this.sprite = sprite;

		this.tileWidth = sprite.getWidth();

		this.title = title;
		this.titleFont = titleFont;
		this.subtitle = subtitle;
		this.subtitleFont = subtitleFont;

		// Centres both text lines together; example: sprite 40 with fonts 12 and 10 gives an
		// offset of 9. The subtitle height counts even when there is no subtitle.
		this.titleOffset = (sprite.getHeight() - subtitleFont.getHeight() - titleFont
				.getHeight()) / 2;

		setFocusable(true);
	}

	public void setBounds(int x, int y, int width, int height) {
		// Example: width 240 and a 100-wide title give 70.
		titleX = (width - titleFont.stringWidth(title)) / 2;

		if (subtitle != null)
			subtitleX = (width - subtitleFont.stringWidth(subtitle)) / 2;

		// The height argument is ignored.
		super.setBounds(x, y, width, sprite.getHeight());
	}

	public void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(getX(), getY(), getWidth(), getHeight());

		paintBar(g);

		titleFont.drawString(g, titleX, getY() + titleOffset, title, Graphics.TOP | Graphics.LEFT);
		if (subtitle != null) {
			final int y = getY() + titleOffset + titleFont.getHeight();
			subtitleFont.drawString(g, subtitleX, y, subtitle, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paintTiled(Graphics g, int x, int right, int y, boolean selected) {
		sprite.setTransform(Sprite.TRANS_NONE);
		sprite.setFrame(selected ? 3 : 1);
		for (int tileX = x; tileX < right; tileX += tileWidth) {
			sprite.setPosition(tileX, y);
			sprite.paint(g);
		}

		// draw extra tile offset by remaining pixels to ensure the appearance of
		// divisibility
		if ((right - x) % tileWidth != 0) {
			// This last tile ends exactly at right; for example, right 230 and tile width 16 give
			// x 214.
			sprite.setPosition(right - tileWidth, y);
			sprite.paint(g);
		}
	}

	public void paintEnds(Graphics g, int x, int right, int y, boolean selected) {
		int leftFrame = selected ? 2 : 0;

		sprite.setTransform(Sprite.TRANS_NONE);
		sprite.setFrame(leftFrame);
		sprite.setPosition(x, y);
		sprite.paint(g);

		// The right cap reuses the left cap frame mirrored by TRANS_MIRROR. It is skipped when the
		// helper returns -1.
		int rightFrame = tileHelper.mirrorCoordinate(leftFrame, 3);
		if (rightFrame != -1) {
			sprite.setTransform(Sprite.TRANS_MIRROR);
			sprite.setFrame(rightFrame);
			sprite.setPosition(right - tileWidth, y);
			sprite.paint(g);
		}
	}

	public void paintBar(Graphics g) {
		paintEnds(g, 0, this.getWidth(), getY(), isSelected());
		// The tiled middle runs between the caps, one tile width in from each side.
		paintTiled(g, tileWidth, getWidth() - tileWidth, getY(), isSelected());
	}
}
