/*
 * A focusable field with a label above a bordered box that shows the current option, and a filled
 * arrow on each side of the box. Insets should be set before setBounds. setBounds takes the height
 * from three label-font lines plus the top and bottom insets, and from that the arrow size, box
 * width and box position that paint uses. Fire, right and a release near the press step forward
 * through the options with wraparound; left steps back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An options spinner that is drawn horizontally.
 */
public class SpinnerField extends TouchRegion {

	private byte padding = 3;
	private final RfbFont labelFont, valueFont;
	private final String label;
	private int insetTop, insetRight, insetBottom, insetLeft;
	private String[] options;
	private byte selectedIndex = 0;
	private int arrowSize;
	private int boxWidth;
	private int boxY;
	private int boxX;

	public SpinnerField(RfbFont labelFont, RfbFont valueFont, String label,
			String[] options) {
		this.label = label;
		this.options = options;
		this.labelFont = labelFont;
		this.valueFont = valueFont;
		setFocusable(true);
	}

	public void setPosition(int x, int y) {
		setInsets(x, y, x, y);
	}

	/**
	 * The insets of the label and the box from the top, right, bottom and left edges.
	 * setPosition passes x and y twice.
	 */
	public void setInsets(int insetTop, int insetRight, int insetBottom, int insetLeft) {
		this.insetTop = insetTop;
		this.insetRight = insetRight;
		this.insetBottom = insetBottom;
		this.insetLeft = insetLeft;
	}

	@Override
	public void setBounds(int startX, int startY, int w, int h) {
		// Extra height below the label rows: the top and bottom insets.
		int contentHeight = insetTop + insetBottom;
		super.setBounds(startX, startY, w, labelFont.getHeight() * 3
				+ contentHeight);
		int horizontalInsets = insetRight + insetLeft;
		// The arrow size is also the box height: the total height less one, the vertical insets
		// and one label line. E.g. font 12 and insets 3 and 3 give height 42 and arrowSize
		// 42-1-6-12 = 23.
		arrowSize = getHeight() - 1 - contentHeight - labelFont.getHeight();
		// The box fills the width minus the side insets and the two arrow-plus-padding margins.
		boxWidth = getWidth() - horizontalInsets - 2
				* (arrowSize / 2 + padding) - 1;
		boxY = getY() + insetTop - 1 + labelFont.getHeight();
		// In the example the box starts at x + 3 + 11 + 3 = x + 17, just right of the left arrow.
		boxX = getX() + insetLeft + arrowSize / 2
				+ padding;
	}

	public void paint(Graphics g) {
		g.clipRect(getX(), getY(), getWidth(), getHeight());
		g.setColor(0xffffff);
		g.fillRect(getX(), getY(), getWidth(), getHeight());
		labelFont.drawString(g, getX() + insetLeft, getY() + insetTop
				/ 4, label, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x863A7);
		// The left arrow's base sits padding pixels left of the box and its tip half an arrow
		// further left, centred vertically on the box.
		g.fillTriangle(boxX - padding, boxY, boxX - padding,
				boxY + arrowSize, boxX - arrowSize / 2 - padding,
				boxY + arrowSize / 2);
		// The right arrow mirrors it past the box's right edge, shifted by one more pixel.
		g.fillTriangle(boxX + boxWidth + padding + 1, boxY, boxX
				+ boxWidth + padding + 1, boxY + arrowSize, boxX + boxWidth
				+ arrowSize / 2 + padding + 1, boxY + arrowSize / 2);
		g.setColor(0xA4A4A4);
		// The grey rectangle, offset one pixel down and right under the dark outline, shows as a
		// shadow.
		g.drawRect(boxX + 1, boxY + 1, boxWidth, arrowSize);
		g.setColor(0x2E2E2E);
		g.drawRect(boxX, boxY, boxWidth, arrowSize);
		if (isSelected()) {
			g.setColor(0xFCEF93);
			g.fillRect(boxX + 2, boxY + 2, boxWidth - 2, arrowSize - 2);
		}
		// The value is centred horizontally in the box and placed half a label line below its top.
		labelFont.drawString(g, boxX + (boxWidth - valueFont.stringWidth(options[selectedIndex])) /
				2, boxY + labelFont.getHeight() / 2, options[selectedIndex],
				Graphics.TOP | Graphics.LEFT);
	}

	public byte getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(byte selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public boolean handleKey(int keyCode, int gameAction) {
		// Fire and right both advance. Left steps back.
		if (gameAction == Canvas.FIRE) {
			nextOption();
			return true;
		} else if (gameAction == Canvas.LEFT) {
			// selectedIndex is a byte, so it can go below zero here before wrapping to the last
			// option, e.g. with 3 options 0 becomes 2.
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = (byte) (options.length - 1);
			return true;
		} else if (gameAction == Canvas.RIGHT) {
			nextOption();
			return true;
		}
		return false;
	}

	private void nextOption() {
		selectedIndex++;
		// Wraps past the last option to the first, e.g. with 3 options 2 becomes 0.
		if (selectedIndex > options.length - 1)
			selectedIndex = 0;
	}

	public boolean onPress(int x, int y) {
		if (hitTest(x, y)) {
			pressX = x;
			pressY = y;
			return true;
		} else {
			// On a miss only pressX is reset; pressY keeps its earlier value.
			pressX = 0;
			return false;
		}
	}

	public boolean onDrag(int x, int y) {
		return false;
	}

	public boolean onRelease(int x, int y) {
		if (isNear(x, y, 10)) {
			// A tap only steps forward; there is no touch path back.
			nextOption();
			return true;
		}
		return false;
	}

}
