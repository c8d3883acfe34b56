/*
 * Base screen that keeps an ordered list of focus groups, lays them out over the whole canvas and
 * routes keys and touches to them. focusIndex names the group that holds focus and stays -1 until
 * the first relayout. Focus passes to another group only when the current group has nothing
 * further in that direction. Key presses and pointer releases run on new threads guarded by the
 * busy flag, so one event is handled at a time and events that arrive meanwhile are dropped. A
 * selected popup, and the static overlay list, take precedence over the groups.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class ItemCanvas implements GameScreen {
  private final ItemLayout layout;
  private final Vector items = new Vector();
  private int focusIndex = -1;
  private boolean busy;
  public KeyboardScreen popup;
  /**
   * Static, so an overlay added through any screen replaces the painted items of every screen
   * until it is removed.
   */
  public static Vector overlays = new Vector();

  public ItemCanvas(ItemLayout layout) {
    this.layout = layout;
  }

  public void addItem(FocusGroup group) { items.addElement(group); }
  public static boolean hasOverlays() { return overlays.size() > 0; }

  public void paint(Graphics g) {
    // Items are painted in list order, and painting stops at the first item whose top lies below
    // the canvas, so later items are taken to lie lower still.
    if (!hasOverlays()) {
      for (int i = 0; i < items.size(); i++) {
        Selectable item = (Selectable) items.elementAt(i);
        if (item.getY() > GameCanvas.getInstance().getHeight()) {
          return;
        }
        item.paint(g);
      }
    } else {
      for (int i = 0; i < overlays.size(); i++) {
        Selectable item = (Selectable) overlays.elementAt(i);
        item.paint(g);
      }
    }
  }

  public Selectable focusNext() {
    // Saved so focus can be restored when no later group yields an item; in that case null is
    // returned.
    final int c = focusIndex;
    if (focusIndex < 0) {
      focusIndex = 0;
    }
    FocusGroup group = (FocusGroup) items.elementAt(focusIndex);
    final Selectable r = group.nextItem();
    if (r == null) {
      for (int i = focusIndex + 1; i < items.size(); i++) {
        group = (FocusGroup) items.elementAt(i);
        Selectable item = group.nextItem();
        // The group losing focus has its selection cleared before focusIndex moves to the new
        // group.
        if (item != null) {
          ((FocusGroup)items.elementAt(focusIndex)).clearSelection();
          focusIndex = i;
          return item;
        }
      }
      focusIndex = c;
      return r;
    }
    return r;
  }

  public Selectable focusPrevious() {
    // Nothing is focused yet, so there is no group to step back from.
    if (focusIndex < 0) {
      return null;
    }
    FocusGroup group = (FocusGroup) items.elementAt(focusIndex);
    Selectable r = group.previousItem();
    if (r == null) {
      for (int i = focusIndex - 1; i >= 0; i--) {
        group = (FocusGroup) items.elementAt(i);
        r = group.previousItem();
        if (r != null) {
          ((FocusGroup)items.elementAt(focusIndex)).clearSelection();
          focusIndex = i;
          return r;
        }
      }
    }
    return r;
  }

  public Selectable currentItem() {
    if (focusIndex >= 0) {
      return ((FocusGroup) items.elementAt(focusIndex)).getSelected();
    }
    return null;
  }

  public void relayout() {
    // layoutItems lays the items out; the first relayout also gives focus to the first group
    // that has an item.
    layout.layoutItems(0, 0, GameCanvas.getInstance().getWidth(),
                        GameCanvas.getInstance().getHeight(), items);
    if (focusIndex < 0) {
      focusNext();
    }
  }

  public void relayoutSize(int w, int h) {
    layout.layoutItems(0, 0, w, h, items);
    if (focusIndex < 0) {
      focusNext();
    }
  }

  /**
   * Re-applies focus to the current item on every tick, so the item is shown as focused after any
   * focus change.
   */
  public void tick() {
    Selectable item = currentItem();
    if (item != null) {
      item.setFocused(true);
    }
  }

  public void keyPressed(final int key) {
    // Handled off the calling thread; if tryLock fails because another event is still running,
    // this key is dropped.
    new Thread() {
      private final ItemCanvas screen;
      private final int keyCode;

      {
        this.screen = ItemCanvas.this;
        this.keyCode = key;
      }

      public void run() {
        if (screen.tryLock()) {
          try {
            int a = KeyMapper.mapKey(keyCode, GameCanvas.getInstance());
            // While the popup is selected it receives every key, and the focused item receives
            // none.
            if (popup != null && popup.isSelected()) {
              popup.handleKey(keyCode, a);
            } else {
              screen.handleKey(keyCode, a);
            }
            GameCanvas.getInstance().repaint();
            GameCanvas.getInstance().serviceRepaints();
          } catch (Throwable t) {
          } finally {
            // Always releases the lock taken by tryLock.
            screen.setBusy(false);
          }
        }
      }
    }.start();
  }

  public void keyRepeated(int k) {
  }

  public void handleKey(int keyCode, int a) {
    Selectable item = currentItem();
    // The focused item gets the key first; arrow keys move focus only when the item declines them.
    if (item != null && !((KeyHandler) item).handleKey(keyCode, a)) {
      switch (a) {
      case GameCanvas.LEFT:
      case GameCanvas.UP:
      case GameCanvas.RIGHT:
      case GameCanvas.DOWN:
        navigate(a);
        break;
      }
    }
  }

  private void navigate(int a) {
    if (focusIndex < 0) {
      return;
    }
    if (a == GameCanvas.UP || a == GameCanvas.LEFT) {
      focusPrevious();
    } else if (a == GameCanvas.DOWN || a == GameCanvas.RIGHT) {
      focusNext();
    }
  }

  /**
   * Synchronized test-and-set: only one caller gets true until setBusy(false), or the end of
   * pointerDragged, clears the flag.
   */
  public synchronized boolean tryLock() {
    if (busy) {
      return false;
    }
    busy = true;
    return true;
  }

  public void commandAction(Command command, Displayable displayable) {
  }

  public void pointerPressed(int x, int y) {
    if (popup != null && popup.isSelected()) {
      popup.onPress(x, y);
    } else {
      int count = items.size();
      // Groups are tried in order, and the first enabled group that accepts the press ends the
      // search.
      for (int i = 0; i < count; i++) {
        FocusGroup group = (FocusGroup) items.elementAt(i);
        if (group.isEnabled()) {
          if (group.onPress(x, y)) {
            return;
          }
        }
      }
    }
  }

  public void pointerDragged(int x, int y) {
    // Drags run on the calling thread and are skipped while a key or a release is being handled.
    if (tryLock()) {
      try {
        focusAt(x, y);
      } finally {
        busy = false;
      }
    }
  }

  public void pointerReleased(int x, int y) {
    new Thread() {
      private final ItemCanvas screen;
      private final int eventX, eventY;

      {
        this.screen = ItemCanvas.this;
        this.eventX = x;
        this.eventY = y;
      }

      public void run() {
        if (screen.tryLock()) {
          try {
            screen.releaseAt(this.eventX, this.eventY);
            GameCanvas.getInstance().repaint();
            GameCanvas.getInstance().serviceRepaints();
          } finally {
            screen.setBusy(false);
          }
        }
      }
    }.start();
  }

  public void focusAt(int x, int y) {
    if (popup != null && popup.isSelected()) {
      popup.onDrag(x, y);
    } else {
      int count = items.size();
      // Only selected groups see the drag, and the first one that takes it becomes the focused
      // group.
      for (int i = 0; i < count; i++) {
        FocusGroup group = (FocusGroup) items.elementAt(i);
        if (group.isSelected()) {
          if (group.onDrag(x, y)) {
            focusIndex = i;
            break;
          }
        }
      }
    }
  }

  public void releaseAt(int x, int y) {
    if (popup != null && popup.isSelected()) {
      popup.onRelease(x, y);
    } else {
      int count = items.size();
      // Same rule as focusAt: the first selected group that accepts the release takes focus.
      for (int i = 0; i < count; i++) {
        FocusGroup group = (FocusGroup) items.elementAt(i);
        if (group.isSelected()) {
          if (group.onRelease(x, y)) {
            focusIndex = i;
            break;
          }
        }
      }
    }
  }

  public static void addOverlay(Selectable overlay) {
    overlays.addElement(overlay);
  }

  public static void removeOverlay(Selectable overlay) {
    overlays.removeElement(overlay);
  }

  public void setBusy(boolean busy) { this.busy = busy; }
  public void update() { relayout(); }
  public abstract void hideNotify();
  public abstract void showNotify();

  public void switchTo(ItemCanvas other) {
    // The target is laid out before it is shown, so its first group with an item already has focus
    // on first display.
    other.relayout();
    showScreen(other);
  }

  public void showSelf() {
    relayout();
    showScreen(this);
  }

  public void showWithoutLayout() {
    showScreen(this);
  }

  public void showScreen(GameScreen screen) {
    // Any progress popup is dismissed before each screen change.
    ProgressPopup.dismiss();
    GameCanvas.showScreen(screen);
  }
}
