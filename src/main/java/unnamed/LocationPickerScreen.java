/*
 * Shows the advert header as row 0, followed by one row per found place; selecting a row focuses a
 * save dialog. The dialog's answer arrives in handleKey as command 5. It can add the place to
 * favourites, then saves it as the current location, forces a settings refresh and either shows a
 * message or opens the main screen. While the dialog is focused, key and pointer events go to it
 * on new threads guarded by the screen's busy lock. Painting then draws the list once and the
 * dialog on top. Digit keys jump through the list by first letter using the multitap table.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.AdvertResponse;

import javax.microedition.lcdui.Graphics;

/**
 * Displays a list of locations to the user.
 */
public final class LocationPickerScreen extends ScrollableListScreen {

	private final LocationManager app;
	private final Place[] locations;
	public final ChoiceDialog saveDialog;
	private final ImagePanel advertPanel;
	private final AdvertResponse advertResponse;
	/**
	 * Cached width of "..." in the list font; zero means it has not been measured yet.
	 */
	private int ellipsisWidth;
	/**
	 * Set by update so that the first paint afterwards redraws the list under the dialog; later
	 * dialog paints skip the list.
	 */
	private boolean needsRepaint;

	public LocationPickerScreen(LocationManager app, Place[] locations) {
		super(Messages.getMessage(54), ResourceBank.getSprite(8, 4), createDialog());
		this.app = app;
		this.locations = locations;
		
		// Takes one small advert from the queue; when none is available, the header panel is built
		// with a null advert.
		advertResponse = AdvertQueue.takeSmallAdvert();
		if (advertResponse != null) {
			advertPanel = new ImagePanel(advertResponse.getAdvert(), this);
		} else {
			advertPanel = new ImagePanel(null, this);
		}
		
		super.setHeader(advertPanel);
		saveDialog = new ChoiceDialog(Messages.getMessage(55), Messages.getMessage(8), Messages.getMessage(9));
		saveDialog.layout();
		// Answers from this dialog reach handleKey with command type 5.
		saveDialog.setListener(this, (byte) 5);
	}

	/**
	 * Override so we can handle events for dialog.
	 */
	public void keyPressed(final int keyCode) {
		// While the dialog has focus, each key is handled on a new thread. If tryLock returns
		// false, the key is ignored. setBusy(false) in finally releases the lock even if handling
		// throws.
		if (saveDialog.isSelected()) {
			new Thread(new Runnable() {
				public void run() {
					if (tryLock(LocationPickerScreen.this)) {
						try {
							saveDialog.handleKey(keyCode, KeyMapper.getGameAction(keyCode));
							GameCanvas.requestRepaint();						
						} finally {
							setBusy(LocationPickerScreen.this, false);
						}
					}
				}
			}).start();
		} else {
			super.keyPressed(keyCode);			
		}
	}
	
	public int getRowCount() {
		// Row 0 is the advert header, so the count is the places plus one, and row r shows
		// locations[r - 1].
		return locations.length + 1;
	}

	/**
	 * Override so the dialog is painted over the list while it is shown.
	 */
	public void paint(Graphics g) {
		if (saveDialog.isSelected()) {
			if (needsRepaint) {
				super.paint(g);
				needsRepaint = false;
			}
			saveDialog.paint(g);
		} else {
			super.paint(g);
		}
	}
	
	private int getEllipsisWidth(RfbFont font) {
		if (ellipsisWidth == 0) {
			ellipsisWidth = font.stringWidth("...");
		}
		return ellipsisWidth;
	}

	/**
	 * Shortens a name wider than maxWidth by dropping one trailing character at a time until the
	 * rest fits in maxWidth minus the ellipsis width, then appends "...". For example, with
	 * maxWidth 100 and an ellipsis of 12, characters are removed until the text measures at most
	 * 88.
	 */
	private String truncateName(int index, int maxWidth, RfbFont font) {
		
		String name = locations[index].getName();
		
		if (font.stringWidth(name) > maxWidth) {
			StringBuffer buf = new StringBuffer(name);
			int cutoff = maxWidth - getEllipsisWidth(font);
			do {
				buf.setLength(buf.length() - 1);
			} while (font.measureBuffer(buf) > cutoff);
			buf.append("...");
			
			name = buf.toString();
		}
		
		return name;
	}
	
	public void paintRow(Graphics g, int row) {
		// Painting the header also records an advert view, so each repaint of row 0 counts as
		// another view.
		if (row == 0) {
			advertPanel.paint(g);
			if (advertResponse != null) {
				AdvertQueue.recordView(advertResponse);			
			}
		} else {
			// Names get seven eighths of the canvas width: on a 240 px canvas, 240 - 30 = 210 px.
			drawCentered(g, truncateName(row - 1, GameCanvas.getInstance().getWidth() - (GameCanvas.getInstance().getWidth() / 8), font), font);
		}
	}
	
	/**
	 * Re-lays out the dialog before the base update so it matches any new screen size.
	 */
	public void update() {
		needsRepaint = true;
		this.saveDialog.layout();
		super.update();
	}
	
	/**
	 * Any selection just focuses the dialog; which place is saved is read from
	 * getSelectedItemIndex only when the answer arrives.
	 */
	public void onSelect(int item) {
		saveDialog.setFocused(true);
		GameCanvas.getInstance().repaint();
	}

	private int indexOfChar(char[] table, char c) {
		for (int i = 0; i < table.length; i++) {
			if (c == table[i]) return i;
		}
		return -1;
	}

	/**
	 * Cycles through the letters of the pressed key's multitap table, starting after the letter
	 * the selected place begins with. It selects the first place whose name starts with the next
	 * letter that has a match, comparing exact characters. For example, with table {a,b,c} and a
	 * selected name starting with b, it tries c and then a. The current letter itself is not
	 * tried, because i stops at length - 1.
	 */
	private void jumpToLetter(int keyCode) {
		char[] table = MultitapInput.getTable()[MultitapInput.keyToDigit(keyCode)];
		// On the advert header row there is no current place, so the jump starts at the key's first
		// letter.
		int startIndex = getSelectedItemIndex() < 0 ? -1 : indexOfChar(table, locations[getSelectedItemIndex()].getName().charAt(0));
		int length = table.length;
		for (int i = 1; i < length; i++) {
			int newIndex = startIndex + i;
			if (newIndex >= length) newIndex -= length;
			char testLetter = table[newIndex];
			for (int j = 0; j < locations.length; j++) {
				if (locations[j].getName().charAt(0) == testLetter) {
					// The row index is the place index plus one because of the header row.
					list.selectIndex(j + 1);
					return;
				}
			}
		}
	}
	
	public boolean handleKey(int key, int gameAction, int cmdType) {
		// Handles the save dialog's answer; the place is taken from the current selection at this
		// point.
		if (cmdType == 5) {
			saveDialog.setFocused(false);
			GameCanvas.repaintNow();
			AdvertBanner.show(null);
			if (saveDialog.isLeftSelected()) {	
				/*
				 * Save location to usual storage.
				 */
				try {
					// The store is closed in finally even if add fails. Any exception from
					// getting, adding or closing is swallowed, so the place is still saved as the
					// current location below.
					FavouritePlaces fs = app.getStorage();
					try {
						fs.add(locations[getSelectedItemIndex()]);
					} finally {
						fs.close();
					}
				} catch (Exception e) {
				}
			}

			// Runs for either dialog answer; only the left answer also stores a favourite.
			app.saveLocation(locations[getSelectedItemIndex()]);
			
			// Settings are reset before the forced refresh and again after it. A SecurityException
			// ends the application; any other failure shows message 187 and leaves this screen up.
			AppContext.getSettings().reset();
			try {
				AppContext.getSettings().refresh(true);
			} catch (ChainedException e) {
				showMessage(Messages.getMessage(187));
				return true;
			} catch (SecurityException e) {
				ForecaMidlet.exitApp();
				return true;						
			} catch (Throwable e) {
				showMessage(Messages.getMessage(187));
				return true;
			}
			AppContext.getSettings().reset();
			
			// A message is shown only when both the forecast and the current images are missing;
			// either one is enough to open the main screen, after the advert banner is disposed.
			if (AppContext.getSettings().getForecast() == null && AppContext.getSettings().getCurrentImages() == null) {
				showMessage(Messages.getMessage(178));
			} else {
				MainScreen mainScreen = MainScreen.create();	
				AdvertBanner.dispose();
				mainScreen.showSelf();
				GameCanvas.repaintNow();
			}
			return true;
		} else if (cmdType == 99) {
			// Command 99 only drops focus from the popup, and the method then returns false.
			getPopup().setFocused(false);
		} else {
			// With command type 3, a key code between '0' and '9' jumps by letter instead of being
			// passed on.
			if (cmdType == 3 && key >= '0' && key <= '9') {
				jumpToLetter(key);
				return true;
			}
			// On the header row the advert panel gets the key first. If the panel does not consume
			// it, the base class handles it, yet this method still returns false.
			if (getSelectedRow() == 0 && advertPanel.handleKey(key, gameAction)) {
				return true;
			}
			
			super.handleKey(key, gameAction, cmdType);
		}
		return false;
	}

	public void onBack() {
		switchTo(new PlaceListScreen(AppContext.getSession()));
	}
	
	public void pointerPressed(final int x, final int y) {
		// As with keys, pointer presses and releases go to the focused dialog on new threads and
		// are dropped while the shared busy lock is held.
		if (saveDialog != null && saveDialog.isSelected()) {
			new Thread() {
				public void run() {
					if (tryLockPointer(LocationPickerScreen.this)) {
						try {
							saveDialog.onPress(x, y);							
						} finally {
							setBusyPointer(LocationPickerScreen.this, false);
						}
					}
				}
			}.start();
		} else {
			super.pointerPressed(x, y);
		}
	}
	
	public void pointerReleased(final int x, final int y) {
		if (saveDialog != null && saveDialog.isSelected()) {
			new Thread() {
				public void run() {
					if (tryLockRelease(LocationPickerScreen.this)) {
						try {
							saveDialog.onRelease(x, y);							
						} finally {
							setBusyRelease(LocationPickerScreen.this, false);
						}
					}
				}
			}.start();
		} else {
			super.pointerReleased(x, y);
		}
	}
	
	/**
	 * These static helpers forward to the instance's tryLock and setBusy; the pointer and release
	 * variants use the same lock as keys.
	 */
	public static boolean tryLock(LocationPickerScreen locationPickerScreen) {
		return locationPickerScreen.tryLock();
	}

	public static void setBusy(LocationPickerScreen locationPickerScreen, boolean b) {
		locationPickerScreen.setBusy(b);
	}

	public static boolean tryLockPointer(LocationPickerScreen locationPickerScreen) {
		return locationPickerScreen.tryLock();
	}
	
	public static void setBusyPointer(LocationPickerScreen locationPickerScreen, boolean b) {
		locationPickerScreen.setBusy(b);
	}

	public static boolean tryLockRelease(LocationPickerScreen locationPickerScreen) {
		return locationPickerScreen.tryLock();
	}
	
	public static void setBusyRelease(LocationPickerScreen locationPickerScreen, boolean b) {
		locationPickerScreen.setBusy(b);
	}

}
