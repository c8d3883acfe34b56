/*
 * Holds an ordered list of items, lays them out through its ItemLayout, and tracks the focused
 * item by index, with -1 meaning none. Key input goes to the focused item first, and unhandled
 * directions move focus to the previous or next enabled item. Pointer presses and drags are
 * offered to clickable items in list order, and the item that accepts one receives the next
 * release. A disabled group reports no selection and ignores focus changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Group of focusable items laid out by an ItemLayout
public class FocusGroup extends TouchRegion {
	/**
	 * Every element must implement Selectable, because paint and navigation cast to it.
	 */
	public Vector items = new Vector();
	/**
	 * Index of the focused item, or -1 before any item is focused and after clearSelection.
	 */
	private int selectedIndex = -1;
	/**
	 * The item that accepted the last press or drag; onRelease sends the release to it and then
	 * clears it.
	 */
	private Selectable activeItem;

	public FocusGroup(ItemLayout layout) {
		this.setFocusable(true);
		this.setItemLayout(layout);
	}

	public void setBounds(int x, int y, int w, int h)
	{
		// The layout positions all items first, and the group then takes the height the layout
		// reports, ignoring h.
		this.getItemLayout().layoutItems(x, y, w, h, this.items);
		super.setBounds(x, y, w, this.getItemLayout().getHeight());
	}

	public void addItem(Selectable p) {
		this.items.addElement(p);
	}

	public void paint(Graphics g) {
        for (int i = 0; i < this.items.size(); i++) {
		    Selectable item = (Selectable)this.items.elementAt(i);
            // Each item is clipped to its own bounds so that it cannot draw over its neighbours.
            g.setClip(item.getX(), item.getY(), item.getWidth(), item.getHeight());
            item.paint(g);
        }
	}

	public Selectable nextItem() {
		Selectable item;
		if (!this.isEnabled()) {
			return null;
		}

		// Searches forward from just after the current index and skips disabled items; e.g. from
		// -1 with item 0 disabled, item 1 gets focus. Past the end it returns null and leaves
		// focus where it was, so focus does not wrap.
		for (int i = this.selectedIndex + 1; i < this.items.size(); i++) {
			item = (Selectable)this.items.elementAt(i);
			if (item.isEnabled()) {
				// The old item loses focus before the new one gains it.
				if (this.selectedIndex >= 0) {
					((Selectable)this.items.elementAt(this.selectedIndex)).setFocused(false);
				}
				item.setFocused(true);
				this.selectedIndex = i;
				return item;
            }
		}

		return null;
    }

	public Selectable previousItem() {
		Selectable item;
		if (!this.isEnabled()) {
			return null;
		}

		// From index -1 this loop never runs, so previousItem cannot set the first focus.
		for (int i = this.selectedIndex - 1; i >= 0; i--) {
			item = (Selectable)this.items.elementAt(i);
			if (item.isEnabled()) {
				if (this.selectedIndex >= 0) {
					((Selectable)this.items.elementAt(this.selectedIndex)).setFocused(false);
				}
				item.setFocused(true);
				this.selectedIndex = i;
				return item;
			}
		}

		return null;
	}

	public Selectable getSelected() {
		if (!this.isEnabled()) {
			return null;
		}
        
		if (this.selectedIndex >= 0) {
			return (Selectable)this.items.elementAt(this.selectedIndex);
		}

		return null;
	}

	public void clearSelection() {
		if (!this.isEnabled()) {
			return;
		}

		Selectable item = this.getSelected();
		if (item != null) {
			item.setFocused(false);
			// The index is reset only when an item was actually focused.
			this.selectedIndex = -1;
		}
	}

	public void setFocused(boolean focused) {
		if (!this.isEnabled()) {
			return;
		}

		// With nothing selected, nextItem first focuses the first enabled item, which then gets
		// the requested state; for false it ends up unfocused but its index stays selected.
		if (this.selectedIndex < 0) {
			this.nextItem();
        }

		Selectable item = this.getSelected();
		if (item != null) {
			item.setFocused(focused);
        }
		super.setFocused(focused);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		Selectable item = this.getSelected();
		// The focused item gets the key first; only keys it does not consume move focus.
		if (item instanceof KeyHandler && ((KeyHandler)item).handleKey(keyCode, gameAction)) {
			return true;
		} else {
			switch(gameAction) {
				case GameCanvas.UP:
				case GameCanvas.LEFT:
					if (this.previousItem() != null) {
						return true;
					}
					break;
				case GameCanvas.RIGHT:
				case GameCanvas.DOWN:
					if (this.nextItem() != null) {
						return true;
					}
				default:
					break;
			}

			// At either end of the list, or for any other key, returns false so that an outer
			// handler can react.
			return false;
		}
	}

	public boolean onPress(int x, int y) {
	    for (int index = 0; index < this.items.size(); index++) {
            Object obj = this.items.elementAt(index);
            if (obj instanceof ClickableItem) {
                ClickableItem clickable = (ClickableItem) obj;
                // The first enabled, interactive item in list order that accepts the point wins,
                // and later items are not asked.
                if (clickable.isEnabled() && clickable.isInteractive() &&
                        clickable.onPress(x, y)) {
                    this.activeItem = clickable;
                    // super.setFocused marks the group focused without changing which item is
                    // selected.
                    super.setFocused(true);
                    return true;
                }
            }
	    }

	    return false;
    }

	public boolean onDrag(int x, int y) {
        for (int index = 0; index < this.items.size(); index++) {
            Object obj = this.items.elementAt(index);
            if (obj instanceof ClickableItem) {
                ClickableItem clickable = (ClickableItem) obj;
                if (clickable.isEnabled() && clickable.isInteractive() &&
                        clickable.onDrag(x, y)) {
                    this.activeItem = clickable;
                    super.setFocused(true);
                    return true;
                }
            }
        }

        return false;
    }

	public boolean onRelease(int x, int y) {
		// A release with no earlier accepted press or drag is ignored.
		if (this.activeItem == null) {
			return false;
		} else {
			boolean result = ((ClickableItem)this.activeItem).onRelease(x, y);
			this.activeItem = null;
			return result;
		}
	}
}
