/*
 * Base for list screens: builds a sprite strip whose item count and item painting are delegated to
 * the subclass, and adds it as content. List, left-button and right-button events are routed into
 * handleKey as command types 3, 1 and 2. A select action from the list or the left button calls
 * onItemSelected with the current index; the right button calls onBack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** Base class for screens that show a list of items. */
public abstract class PickListScreen extends FramedScreen implements KeyListener {
	
	public final RfbFont font = Fonts.getOnlyFont();
	
	public SpriteStrip listView;
	
	public PickListScreen(String title, Sprite selectionIndicator, ScreenComponent menu) {
		super(menu, title);
		// The strip paints its own item first and the subclass content on top; the value it
		// returns is always 0.
		listView = new SpriteStrip(selectionIndicator) {
			public int getItemCount() {
				return PickListScreen.this.getItemCount();
			}
			public int paintItem(Graphics g, int index) {
				super.paintItem(g, index);
				PickListScreen.this.paintItem(g, index);
				return 0;
			}
		};		
		addContent(listView);
		listView.setListener(this, (byte) 3);
		menu.getLeftButton().setListener(this, 1);
		// The right button is optional; without it, no back command 2 comes from the menu.
		if (menu.getRightButton() != null) {
			menu.getRightButton().setListener(this, 2);
		}
	}
	
	/**
	 * Each repeat is handled exactly like a fresh press.
	 */
	public void keyRepeated(int key) {
		keyPressed(key);
	}
	
	/** Gets the index of the currently selected item. */
	public int getSelectedIndex() {
		return listView.getSelectedIndex();
	}
	
	/** Refreshes the list view. */
	public void refreshView() {
		// Only clamps the selection into range; it does not repaint.
		listView.clampSelection();
	}

	/** Returns the number of items in the list. */
	public abstract int getItemCount();
	
	/** Paints the content of the item at the specified index. */
	public abstract void paintItem(Graphics g, int i);

	public final int getViewHeight() {
		return listView.getItemHeight();
	}
	
	/**
	 * Centres the text horizontally in the clip and vertically within one item height, so y is
	 * relative to the item's top. A rendering failure is logged and skipped so that painting the
	 * rest of the list continues.
	 */
	public void drawCentered(Graphics graphics, String text, RfbFont font) {
		int x = graphics.getClipX() + (graphics.getClipWidth() / 2);
		int y = listView.getItemHeight() / 2;
		try {
			font.drawString(graphics, x, y, text, 3);	
		} catch (RuntimeException e) {
			System.out.println("Couldn't render: " + text);
		}
	}
	
	/**
	 * Builds the two-button bar labelled with messages 10 and 11, in the same layout as
	 * SearchScreen.buildMenu.
	 */
	public static ScreenComponent createMenu() {
		LabelButton leftButton = new LabelButton(Messages.getMessage(10), 
				null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
		LabelButton rightButton = new LabelButton(Messages.getMessage(11), 
				null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
		return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
	}
	
	public abstract void onItemSelected(int i);
	
	public abstract void onBack();
	
	public boolean handleKey(int k, int ga, int cmdType) {
		if (cmdType == 3 || cmdType == 1) {
			// Game action 8 (Canvas.FIRE) and 2001 both count as select.
			if (ga == 8 || ga == 2001) {
				onItemSelected(listView.getSelectedIndex());
				return true;
			}
		} else if (cmdType == 2) {
			onBack();
			return true;
		}
		return false;
	}
	
}
