/*
 * Lists the saved places, read once from storage at construction, and lets the user open or delete
 * one. Opening saves the place as the current location and refreshes the settings, and the main
 * screen is shown only if that succeeds. The left menu (command 4) and the delete confirmation
 * (command 5) report back through handleKey. While the confirmation has focus it takes over
 * painting, and each key press is handled on a new thread that needs the screen lock.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemListScreen extends PickListScreen {
	private final LocationManager dataSource;

	/**
	 * Kept in step with storage: deleteSelected removes from both.
	 */
	private Vector places;

	private final ChoiceDialog deleteDialog;

	public ItemListScreen(LocationManager dataSource) {
		super(Messages.getMessage(47), ResourceBank.getSprite(8, 4),
				createButtonBar());
		this.dataSource = dataSource;

		deleteDialog = new ChoiceDialog(Messages.getMessage(56), Messages
				.getMessage(8), Messages.getMessage(9));
		deleteDialog.layout();
		// The bytes 5 and 4 return as the command argument of handleKey.
		deleteDialog.setListener(this, (byte) 5);
		getSidePanel().getLeftButton().getMenu().setListener(this, (byte) 4);

		FavouritePlaces storage = null;
		try {
			storage = dataSource.getStorage();
			places = storage.getItems();
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A storage failure leaves an empty list; the finally block closes the store either
			// way.
			places = new Vector();
		} finally {
			if (storage != null)
				storage.close();
		}
	}

	public static ScreenComponent createButtonBar() {
		// Menu index 0 opens the place and any other index asks to delete it, as handleKey's case
		// 4 reads them.
		OptionList menu = new OptionList(new String[] {
				Messages.getMessage(10), Messages.getMessage(13)}, 0, Fonts
				.getOnlyFont(), ResourceBank.getImage(5), ResourceBank
				.getImage(6));

		LabelButton menuButton = new LabelButton(Messages.getMessage(20),
				Messages.getMessage(10), null, Fonts.getDerivedFont(), false,
				ResourceBank.getImage(4), menu);

		LabelButton rightButton = new LabelButton(Messages.getMessage(11),
				Messages.getMessage(7), Fonts.getDerivedFont(), true,
				ResourceBank.getImage(4));

		return new SplitPanel(menuButton, rightButton, Fonts.getOnlyFont());
	}

	// while the delete dialog is open, keys go to it on a separate thread
	public void keyPressed(int keyCode) {
		// The popup key is handled only when tryLock takes the lock, and the busy flag is then
		// cleared even if handling throws.
		if (deleteDialog.isSelected()) {
			new Thread() {
				final private int k = keyCode;

				public void run() {
					if (tryLock(ItemListScreen.this))
						try {
							getPopup(ItemListScreen.this).handleKey(k,
									KeyMapper.getGameAction(k));
						} finally {
							setBusy(ItemListScreen.this, false);
						}
				}
			}.start();
		} else
			super.keyPressed(keyCode);
	}

	public void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}

	public int getItemCount() {
		return places.size();
	}

	public void paint(Graphics g) {
		if (deleteDialog.isSelected()) {
			deleteDialog.paint(g);
		} else
			super.paint(g);
	}

	public void paintItem(Graphics g, int index) {
		drawCentered(g, ((Place) places.elementAt(index)).getName(), font);
	}

	public void onItemSelected(int selectedIndex) {
		if (places == null || places.size() == 0)
			return;

		final LocationManager source = this.dataSource;

		Place handle = null;
		AdvertBanner.show(null);

		if (places.size() > 0) {
			handle = (Place) places.elementAt(selectedIndex);
		}

		// Order matters: the location is saved and the state reset before the refresh. A
		// SecurityException exits the app, any other failure shows message 187 and keeps this
		// screen, and reset plus the main screen follow only a successful refresh.
		source.saveLocation(handle);
		AppContext.getSettings().setState(0);

		try {
			AppContext.getSettings().refresh(true);
		} catch (SecurityException e) {
			ForecaMidlet.exitApp();
			return;
		} catch (Throwable e) {
			this.showMessage(Messages.getMessage(187));
			return;
		}
		AppContext.getSettings().reset();

		AdvertBanner.dispose();
		MainScreen.create().showWithoutLayout();
	}

	public void onBack() {
		switchTo(new MainMenu());
	}

	public boolean handleKey(int code, int game_action, int command) {
		switch (command) {
		case 5:
			if (deleteDialog.isLeftSelected())
				deleteSelected();
			else
				closePopup();
			break;
		case 4:
			byte action = getSidePanel().getLeftButton().getMenu().getSelectedIndex();
			// Action 8 or 2001 applies the highlighted menu entry; otherwise key code 49 ('1')
			// opens and 50 ('2') deletes.
			if (game_action == 8 || game_action == 2001) {
				if (action == 0) {
					onItemSelected(getSelectedIndex());
				} else {
					// The confirmation is offered only when there is something to delete.
					if (places != null && places.size() > 0)
						deleteDialog.setFocused(true);
				}
			} else {
				if (code == 49)
					onItemSelected(getSelectedIndex());
				else if (code == 50 && places != null && places.size() > 0)
					deleteDialog.setFocused(true);
			}
			break;
		default:
			return super.handleKey(code, game_action, command);
		}
		return true;
	}

	private void deleteSelected() {
		FavouritePlaces store = dataSource.getStorage();
		// The same selected index removes the place from storage and from the list, before the
		// view is refreshed.
		Place handle = (Place) places.elementAt(getSelectedIndex());
		store.remove(handle);
		places.removeElementAt(getSelectedIndex());
		store.close();
		refreshView();
		closePopup();
	}

	private void closePopup() {
		getSidePanel().getLeftButton().getMenu().setFocused(false);
		getSidePanel().reset();
		deleteDialog.setFocused(false);

		GameCanvas.repaintNow();
	}

	public static boolean tryLock(ItemListScreen instance) {
		return instance.tryLock();
	}

	public static ChoiceDialog getPopup(ItemListScreen instance) {
		return instance.deleteDialog;
	}

	public static void setBusy(ItemListScreen instance, boolean busy) {
		instance.setBusy(busy);
	}
}
