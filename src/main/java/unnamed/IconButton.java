/*
 * Draws a keyboard button as a bevelled box holding either one or two centred text lines (style 0)
 * or a white icon (styles 1 to 3), with the owner's checkerboard image laid over it while
 * selected. Touch drives it: a press inside focuses it and repaints. A release that isNear accepts
 * with tolerance 10 sends style 3 to the owner as key 0 with game action 102, and any other style
 * to the owner's input field as actionId and actionParam. Keys are left unhandled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconButton extends TouchRegion {
	/**
	 * The shapeN sizes are used by paint to centre each icon inside the button.
	 */
	private final int shape1Width = 14;

	private final int shape3Height = 9;

	private final int shape3Width = 14;

	private final int actionId;

	private final KeyboardScreen owner;

	private final int shape1Height = 7;

	private final int shape2Width = 8;

	private final int shape2Height = 11;

	private final String label;

	private final String subLabel;

	private final RfbFont labelFont;

	private final RfbFont subLabelFont;

	private final byte style;

	private final int actionParam;

	public IconButton(int actionId, int actionParam, byte style, String label,
			RfbFont labelFont, String subLabel, RfbFont subLabelFont,
			KeyboardScreen owner) {
		this.actionId = actionId;
		this.actionParam = actionParam;
		this.style = style;

		this.owner = owner;

		this.label = label;
		this.subLabel = subLabel;

		this.labelFont = labelFont;
		this.subLabelFont = subLabelFont;

		setFocusable(true);
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	public void paint(Graphics g) {
		g.setColor(6717900);
		// The fill is inset by 3 and the frame is three nested rectangles alternating two colours,
		// giving a bevelled edge.
		g.fillRect(getX() + 3, getY() + 3, getWidth() - 5, getHeight() - 5);
		g.setColor(6126778);
		g.drawRect(getX(), getY(), getWidth(), getHeight());
		g.setColor(1319485);
		g.drawRect(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2);
		g.setColor(6126778);
		g.drawRect(getX() + 2, getY() + 2, getWidth() - 4, getHeight() - 4);

		switch (style) {
		case 0:
			if (subLabel != null && subLabel.length() > 0) {
				// Two lines: the label centres on the quarter-height line and the sublabel on the
				// three-quarter line lifted 2; with height 40 and font height 10 these give
				// offsets 5 and 23.
				final int x = getX()
						+ (getWidth() - labelFont.stringWidth(label)) / 2;
				final int y = getY()
						+ (getHeight() / 4 - labelFont.getHeight() / 2);

				labelFont.drawString(g, x, y, label, Graphics.TOP | Graphics.LEFT);

				final int subX = getX()
						+ (getWidth() - subLabelFont.stringWidth(subLabel)) / 2;
				final int subY = getY()
						+ (getHeight() / 4 * 3 - subLabelFont.getHeight() / 2)
						- 2;

				subLabelFont.drawString(g, subX, subY, subLabel, Graphics.TOP | Graphics.LEFT);
			} else {
				final int x = getX()
						+ (getWidth() - labelFont.stringWidth(label)) / 2;
				// One line: centred vertically, then lifted 2 pixels.
				final int y = getY()
						+ (getHeight() / 2 - labelFont.getHeight() / 2) - 2;

				labelFont.drawString(g, x, y, label, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 1:
			g.setColor(16777215);
			// Example: a 30-pixel-wide button puts the 14-wide icon at x offset 8.
			drawBackIcon(getX() + (getWidth() - shape1Width) / 2, getY()
					+ (getHeight() - shape1Height) / 2, g);
			break;
		case 2:
			g.setColor(16777215);
			drawMenuIcon(getX() + (getWidth() - shape2Width) / 2, getY()
					+ (getHeight() - shape2Height) / 2, g);
			break;
		case 3:
			g.setColor(16777215);
			drawPlayIcon(getX() + (getWidth() - shape3Width) / 2, getY()
					+ (getHeight() - shape3Height) / 2, g);
			break;
		default:
			break;
		}

		// Drawn last so it covers the face and label.
		if (isSelected())
			g.drawImage(owner.checkerboard(getWidth(), getHeight()), getX(),
					getY(), Graphics.TOP | Graphics.LEFT);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		return false;
	}

	public boolean onDrag(int x, int y) {
		return true;
	}

	public boolean onPress(int x, int y) {
		if (hitTest(x, y)) {
			setFocused(true);
			GameCanvas.getInstance().repaint();
			return true;
		}

		return false;
	}

	public boolean onRelease(int x, int y) {
		if (isNear(x, y, 10)) {
			if (style == 3)
				owner.handleKey(0, 102);
			else
				owner.inputField.handleKey(actionId, actionParam);
		}

		// Focus is dropped after every release, whether or not it dispatched.
		setFocused(false);

		return false;
	}

	/**
	 * Paints a left-pointing arrow whose right end is raised, width 14 &
	 * height 9.
	 */
	private void drawPlayIcon(int x, int y, Graphics g) {
		g.fillRect(x + 1, y + 2, 9, 3);
		g.fillRect(x + 8, y - 2, 3, 6);
		g.fillRect(x + 3, y, 1, 7);
		g.fillRect(x + 2, y + 1, 1, 5);
		g.fillRect(x, y + 3, 1, 1);
	}

	/**
	 * Paints a plain arrow that points left. Width 14 and height 7.
	 */
	private void drawBackIcon(int x, int y, Graphics g) {
		g.fillRect(x + 1, y + 2, 10, 3);
		g.fillRect(x + 3, y, 1, 7);
		g.fillRect(x + 2, y + 1, 1, 5);
		g.fillRect(x, y + 3, 1, 1);
	}

	/**
	 * Paints an arrow that points up. Width: 8, Height: 11.
	 */
	private void drawMenuIcon(int x, int y, Graphics g) {
		g.fillRect(x + 2, y + 0, 1, 1);
		g.fillRect(x + 1, y + 1, 3, 1);
		g.fillRect(x + 0, y + 2, 5, 1);
		g.fillRect(x + 1, y + 3, 3, 8);
		g.fillRect(x - 1, y + 3, 7, 1);
	}
}
