package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.AdvertResponse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * The main display screen for the application.
 * This screen displays a menu and handles the logic to display the
 * contents of one of the panels.
 */
public final class MainScreen extends PanelScreen implements KeyListener {
	/**
	 * The panel identifiers for the menu.
	 */
	private final byte tabOne = 1;
	/**
	 * These values double as listener ids: tabOne for the left soft key, tabTwo for the right soft
	 * key, tabThree for the forecast menu. Type 99 comes from the error dialog.
	 */
	private final byte tabTwo = 2;
	private final byte tabThree = 3;

	/**
	 * The menu that contains the list of forecast choices.
	 */
	private SpritePicker menu;

	/**
	 * The logo for the Foreca data.
	 */
	private ImageLabel logo;

	/**
	 * The panel on which the image or map is displayed.
	 */
	private ScreenPanel panel;

	/**
	 * Whether the advert is shown on the next reload. It starts as true so the
	 * advert is shown before the content, and toggles after each reload.
	 */
	private static boolean showAdvert = true;

	/**
	 * The left button's menu, removed while the advert is shown and restored
	 * afterwards.
	 */
	private ContentLayer savedScreen;

	/**
	 * Set to true when a refresh of the data is being performed.
	 */
	private boolean refreshing;

	/**
	 * Construct the main screen.
	 */
	public MainScreen(ItemLayout parent, ScreenComponent title) {
		super(parent, title);

		FocusGroup forecastGroup = new FocusGroup(new HeaderBodyFooterLayout());

		// The logo for the application.
		String loc = "";
		if (AppContext.getSession().getCurrentLocation() != null) {
			loc = AppContext.getSession().getCurrentLocation().getName();
		}
		Image logoImage;
		if (AppContext.getBranding() != null) {
			logoImage = Image.createImage(AppContext.getBranding().getLogo(), 0, AppContext.getBranding().getLogo().length);
		} else {
			logoImage = ResourceBank.getImage(2);
		}
		logo = new ImageLabel(logoImage, loc, Fonts.getOnlyFont());
		forecastGroup.addItem(logo);

		// create an empty panel.
		panel = new ScreenPanel();
		forecastGroup.addItem(panel);

		menu = createMenu();
		// The menu selection is restored from settings before updateFlags, so loadCurrent shows
		// the item chosen last time.
		menu.setSelected(AppContext.getSettings().getState());
		menu.setListener(this, tabThree);
		updateFlags();

		forecastGroup.addItem(menu);

		// Add the previously prepared item to this screen.
		addItem(forecastGroup);

		// set up the top-left and top-right menu actions.
		title.getLeftButton().setListener(this, tabOne);
		// The left button's menu is registered under tabOne too, so its choices reach
		// handleMenuSelection.
		title.getLeftButton().getMenu().setListener(this, tabOne);
		title.getRightButton().setListener(this, tabTwo);

		// now relayout and load the currently selected item.
		relayout();
		loadCurrent();
	}

	/**
	 * Relayout the screen.
	 */
	public void relayout() {
		super.relayout();

		// The advert covers the screen minus the side panel: it loses width in landscape and
		// height in portrait.
		if (GameCanvas.isLandscape()) {
			AdvertBanner.setClip(0, 0, GameCanvas.getInstance().getWidth() - getSidePanel().getWidth(), GameCanvas.getInstance().getHeight());
		} else {
			AdvertBanner.setClip(0, 0, GameCanvas.getInstance().getWidth(), GameCanvas.getInstance().getHeight() - getSidePanel().getHeight());
		}
	}

	/**
	 * Create the main screen together with its soft key buttons.
	 *
	 * @return the new main screen.
	 */
	public static MainScreen create() {
		ListLayout leftScr = new ListLayout();
		OptionList leftOpt = new OptionList(Messages.getMessages(21, 27), 0, Fonts.getOnlyFont(), ResourceBank.getImage(5), ResourceBank.getImage(6));
		LabelButton leftButton = new LabelButton(Messages.getMessage(20), Messages.getMessage(10), Messages.getMessage(7), Fonts.getDerivedFont(), false, ResourceBank.getImage(4), leftOpt);
		LabelButton rightButton = new LabelButton(Messages.getMessage(28), Messages.getMessage(7), Fonts.getDerivedFont(), true, ResourceBank.getImage(4));

		SplitPanel sidePanel = new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
		return new MainScreen(leftScr, sidePanel);
	}

	/**
	 * Create the list of forecast choices.
	 *
	 * @return the menu that lists the choices for the forecast.
	 */
	public static SpritePicker createMenu() {
		RfbFont menuFont = Fonts.getDerivedFont();
		String[] menuItems = Messages.getMessages(30, 39);

		Image menuIcons = ResourceBank.getImage(1);
		Sprite spriteSelected = new Sprite(menuIcons, menuIcons.getHeight(), menuIcons.getHeight());

		return new SpritePicker(menuFont, menuItems, spriteSelected);
	}

	/**
	 * Paint this screen.
	 */
	public void paint(Graphics g) {
		// Determine whether to show the banner or the main screen.
		if (refreshing) {
			refreshing = false;
			super.paint(g);
			AdvertBanner.draw(g);
		} else if (AdvertBanner.draw(g)) {
			getSidePanel().paint(g);
		} else {
			super.paint(g);
		}
	}

	/**
	 * Toggle the menu.
	 */
	private void toggleMenu() {
		menu.setExpanded(!menu.isExpanded());
		updateMenuLabels();
	}

	/**
	 * Override pointerDragged to update the menu.
	 */
	public void pointerDragged(int x, int y) {
		if (menu.onDrag(x, y)) {
			GameCanvas.getInstance().repaint();
		} else {
			super.pointerDragged(x, y);
		}
	}

	/**
	 * Update the forecast screen to refresh all the data.
	 */
	public synchronized void update() {
		// The refresh runs with useLocks set, so loading happens on a background thread and the
		// caller is not blocked.
		relayout();
		refreshing = true;
		reload(true, true);
	}

	/**
	 * Handle any user keys.
	 */
	public boolean handleKey(int keyCode, final int key, int type) {
		if (type == tabOne) {
			// determine selected menu-item.
			handleMenuSelection(keyCode, key);
		} else if (type == tabTwo) {
			// open/close the right menu.
			if (getSidePanel().isDone()) {
				getSidePanel().getLeftButton().getMenu().setFocused(false);
			} else {
				menu.setSelected(AppContext.getSettings().getState());
				menu.refresh();
				toggleMenu();
			}
		} else if (type == tabThree) {
			// view actions.
			if (menu.isExpanded() && key == 8) {
				toggleMenu();
				AppContext.getSettings().setState(menu.getSelected());
				reload(false, false);
			} else if (menu.isExpanded() && key == 6) {
				menu.setSelected(AppContext.getSettings().getState());
				menu.refresh();
				toggleMenu();
				updateMenuLabels();
			} else if (key == 2 || key == 5) {
				if (Slideshow.isPaused()) {
					panel.handleKey(keyCode, key);
				} else {
					// turn on/off main menu
					toggleMenu();
					updateMenuLabels();
				}
			} else if (!menu.isExpanded() && key == 8) {
				return false;
			}
		} else if (type == 99) {
			getPopup().setFocused(false);
		}

		return true;
	}

	/**
	 * Load the data into the main panel.
	 *
	 * @param refresh true if this should refresh the data or false to show the
	 *                cached version of the data.
	 */
	private void loadData(boolean refresh) {
		try {
			AppContext.getSettings().refresh(refresh);
			loadCurrent();
		} catch (OutOfMemoryError e) {
			freeMemory();
			loadData(refresh);
		} catch (SecurityException e) {
			// A security failure ends the application instead of showing the error dialog.
			ForecaMidlet.exitApp();
		} catch (Throwable e) {
			e.printStackTrace();
			showError(Messages.getMessage(187));
		}
	}

	/**
	 * Handle the menu selections.
	 *
	 * @param keyCode the selected option.
	 * @param key    the key code that was used to select the item.
	 */
	private void handleMenuSelection(int keyCode, int key) {
		// While the advert is showing, it takes every menu selection.
		if (AdvertBanner.isShowing()) {
			AdvertBanner.getCurrent().handleKey(keyCode, key);
			return;
		}

		int option = getSidePanel().getLeftButton().getMenu().getSelectedIndex();

		Slideshow.stopSlideshow();
		getSidePanel().getLeftButton().getMenu().setFocused(false);
		menu.setExpanded(false);

		// Confirming with a key turns the highlighted index into an option code starting at 49.
		// Otherwise keyCode already holds the code. Codes outside 49 to 55 do nothing.
		if (key == 8 || key == 2001) {
			option += 49;
		} else {
			option = keyCode;
		}

		switch (option) {
			case 49:
				switchTo(new MainMenu());
				break;
			case 50:
				reload(true, false);
				break;
			case 51:
				switchTo(ToggleSettingsScreen.create());
				break;
			case 52:
				switchTo(SettingsScreen.create());
				break;
			case 53:
				switchTo(new ChoiceScreen());
				break;
			case 54:
				switchTo(new HelpScreen());
				break;
			case 55:
				ForecaMidlet.instance.quit();
				break;
		}

		menu.setExpanded(false);
		getSidePanel().getLeftButton().getMenu().setFocused(false);
		updateMenuLabels();
	}

	/**
	 * Reload the data for the screen.
	 *
	 * @param refresh true if this should refresh the data or false to show the
	 *                cached version of the data.
	 */
	private void reload(final boolean refresh, boolean useLocks) {
		final long startTime = System.currentTimeMillis();
		// The advert choice is made before loading, so the banner covers the screen while data
		// loads. The left menu is put back afterwards from savedScreen.
		if (showAdvert) {
			AdvertResponse response = AdvertQueue.findFittingAdvert();
			updateAdvert(response);
			AdvertBanner.show(response);
		} else {
			updateAdvert(null);
			AdvertBanner.show(null);
		}

		if (useLocks) {
			new Thread() {
				public void run() {
					loadFor(MainScreen.this, refresh);

					if (isFirstRun() && AdvertQueue.advertsEnabled) {
						// Keeps the advert up for at least 3 seconds from the start of reload. For
						// example, if loading took 1200 ms, the thread sleeps 1800 ms more.
						long delay = 3000 - (System.currentTimeMillis() - startTime);
						// stop it flashing by for a minimum of 3 seconds;
						if (delay > 0) {
							try {
								Thread.sleep(delay);
							} catch (Exception e) {
							}
						}
					}

					AdvertBanner.dispose();
					if (getSavedScreen(MainScreen.this) != null) {
						MainScreen.this.getSidePanel().getLeftButton().setMenu(getSavedScreen(MainScreen.this));
					}
					MainScreen.updateMenu(MainScreen.this);
					// Flips the shared flag, so the advert shows on every other reload.
					setFirstRun(!isFirstRun());
					GameCanvas.repaintNow();
				}
			}.start();
		} else {
			loadData(refresh);

			if (showAdvert && AdvertQueue.advertsEnabled) {
				long delay = 3000 - (System.currentTimeMillis() - startTime);
				// stop it flashing by for a minimum of 3 seconds;
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
					}
				}
			}

			AdvertBanner.dispose();
			if (savedScreen != null) {
				getSidePanel().getLeftButton().setMenu(savedScreen);
			}
			updateMenuLabels();
			showAdvert = !showAdvert;
			GameCanvas.repaintNow();
		}
	}

	/**
	 * Clear out the pending pages and run the GC to free more memory.
	 */
	private void freeMemory() {
		AppContext.getSettings().clearPages();
		if (AppContext.getSettings().isPageQueueEmpty()) {
			ForecaMidlet.exitApp();
			return;
		}
		System.gc();

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// do nothing.
		}
	}

	/**
	 * Load the currently selected item only.
	 */
	private void loadCurrent() {
		// Stop the display of a slideshow if necessary
		Slideshow.stopSlideshow();

		try {
			// Selections 0 to 2 are the fixed views; selections from 3 up map to forecast items 0
			// onwards, matching the flag layout in updateFlags.
			if (menu.getSelected() == 0) {
				if (AppContext.getSettings().getForecast() != null) {
					if (AppContext.getSettings().getForecast().getLocation() != null) {
						showMap();
					} else {
						showImage();
					}
				}
			} else if (menu.getSelected() == 1) {
				showImage();
			} else if (menu.getSelected() == 2) {
				showDefault();
			} else {
				showItem(menu.getSelected() - 3);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			showError(Messages.getMessage(187));
		}
	}

	/**
	 * Show the map for the selected Foreca map.
	 */
	private void showMap() {
		panel.setContent(new ForecastDetailScreen(((SplitPanel) getSidePanel())));
		panel.relayout();
	}

	/**
	 * Set the date/time titles of the given panel.
	 *
	 * @param splitPanel the panel that shows the titles.
	 * @param theTime    the date and time to show.
	 */
	public static void setDateTime(SplitPanel splitPanel, ByteQuad theTime) {
		// The title is second/first without padding; the subtitle is third:fourth padded to two
		// digits each. For example, 5, 3, 9, 7 gives "3/5" and "09:07".
		String title = new StringBuffer(5).append(theTime.getSecond()).append('/').append(theTime.getFirst()).toString();

		StringBuffer subtitle = new StringBuffer(5);
		if (theTime.getThird() < 10) {
			subtitle.append('0');
		}
		subtitle.append(theTime.getThird()).append(':');
		if (theTime.getFourth() < 10) {
			subtitle.append('0');
		}
		subtitle.append(theTime.getFourth());
		splitPanel.setTitles(title, subtitle.toString());
	}

	/**
	 * Display the forecast image.
	 */
	private void showImage() {
		byte[] imageData = AppContext.getSettings().getForecast().getPayload();
		Image image = Image.createImage(imageData, 0, imageData.length);
		ImageWidget theImage = new ImageWidget(image);
		panel.setContent(theImage);
		panel.relayout();
		((SplitPanel) getSidePanel()).setTitles(null, null);
	}

	/**
	 * Show the forecast list.
	 */
	private void showDefault() {
		panel.setContent(ForecastList.createForecastList());
		panel.relayout();
		((SplitPanel) getSidePanel()).setTitles(null, null);
	}

	/**
	 * Update the enabled flags.
	 */
	private void updateFlags() {
		// Ten flags, one per menu entry. With no forecast loaded, all are enabled. Otherwise
		// entries 0 to 2 follow which forecast parts are present, and 3 to 9 follow hasFlag(0 to
		// 6).
		int[] enabled = new int[10];

		ForecastController theForecast = AppContext.getSettings();
		if (theForecast.getForecast() == null) {
			for (byte i = 0; i < 10; i++) {
				enabled[i] = 1;
			}
		} else {
			// check the flags for the first three images
			if (theForecast.getForecast().getLocation() == null) {
				enabled[0] = 0;
			} else {
				enabled[0] = 1;
			}
			if (theForecast.getForecast().getPayload() == null) {
				enabled[1] = 0;
			} else {
				enabled[1] = 1;
			}
			if (theForecast.getForecast().getDetails() == null) {
				enabled[2] = 0;
			} else {
				enabled[2] = 1;
			}

			// check all the remaining enabled flags.
			for (int i = 3; i < 10; i++) {
				enabled[i] = theForecast.getForecast().hasFlag(i - 3) ? 1 : 0;
			}
		}

		menu.setEnabled(enabled);
	}

	/**
	 * Show the map for the selected Foreca image.
	 */
	private void showItem(int imageId) {
		// Type 1 shows an animated stack; stack[0] supplies the time shown in the titles, so the
		// stack must not be empty.
		if (ForecastTypeStore.getType((byte) imageId) == 1) {
			ImageData stack[] = AppContext.getSettings().getCurrentImages();
			Slideshow theImage = new Slideshow(stack);
			panel.setContent(theImage);
			panel.relayout();
			setDateTime(((SplitPanel) getSidePanel()), stack[0].getColor());
			Slideshow.startSlideshow(AppContext.getSettings().getCurrentImages(), (SplitPanel) getSidePanel());
		} else {
			ImageData data = AppContext.getSettings().getCurrentImage();
			if (data == null) {
				AdvertBanner.dispose();
				showError(Messages.getMessage(178));
			} else {
				showBitmap(new TimedIcon(data));
				setDateTime(((SplitPanel) getSidePanel()), data.getColor());
			}
		}
	}

	/**
	 * Show the error message for this screen.
	 *
	 * @param message the message to show the user.
	 */
	public void showError(String message) {
		ConfirmDialog confirm = new ConfirmDialog(message, Messages.getMessage(6), ResourceBank.getImage(7), Fonts.getDerivedFont(), Fonts.getOnlyFont());
		confirm.setListener(this, (byte) 99);
		confirm.setFocused(true);
		AdvertBanner.dispose();
		setPopup(confirm);

		GameCanvas.repaintNow();
	}

	/**
	 * Display the bitmap on the screen.
	 */
	private void showBitmap(final TimedIcon image) {
		panel.setContent(new ImageWidget(image.getImage()));
		panel.relayout();
	}

	/**
	 * Update the advert
	 *
	 * @param ad the advert that has been selected
	 */
	private void updateAdvert(AdvertResponse ad) {
		// The left menu is saved before it is cleared, so reload can put it back. A second call
		// while it is null keeps the earlier saved menu.
		if (getSidePanel().getLeftButton().getMenu() != null) {
			savedScreen = getSidePanel().getLeftButton().getMenu();
			getSidePanel().getLeftButton().setMenu(null);
		}
		String menu = "";
		if (ad != null && ad.getAdvert().clickUrl != null && ad.getAdvert().clickUrl.length() > 0) {
			menu = "Click";
		}
		getSidePanel().getLeftButton().setTitle(menu);
		getSidePanel().getLeftButton().setSubtitle(menu);
		getSidePanel().getRightButton().setTitle("");
		getSidePanel().getRightButton().setSubtitle("");
	}

	/**
	 * Update the menu labels.
	 */
	private void updateMenuLabels() {
		// Labels are left untouched while the side panel reports itself done.
		if (getSidePanel().isDone()) {
			return;
		}

		String leftText = Messages.getMessage(20);
		String rightText;
		if (menu.isExpanded()) {
			rightText = Messages.getMessage(29);
		} else {
			rightText = Messages.getMessage(28);
		}

		getSidePanel().getLeftButton().setTitle(leftText);
		getSidePanel().getLeftButton().setSubtitle(leftText);
		getSidePanel().getRightButton().setTitle(rightText);
		getSidePanel().getRightButton().setSubtitle(rightText);
	}

	/**
	 * Handle key presses on a separate thread.
	 */
	public void keyPressed(final int key) {
		// Keys are handled off the event thread. The busy flag is cleared in finally, even if
		// handling throws.
		new Thread() {
			private final int keyCode;

			{
				keyCode = key;
			}

			public void run() {
				int alternate = KeyMapper.mapKey(keyCode, GameCanvas.getInstance());
				if (AdvertBanner.isShowing() && AdvertBanner.getCurrent().handleKey(keyCode, alternate)) {
					return;
				}

				if (tryLock(MainScreen.this)) {
					try {
						if (getPopup() != null && getPopup().isSelected()) {
							getPopup().handleKey(keyCode, alternate);
						} else if (getSidePanel() == null || !getSidePanel().handleKey(keyCode, alternate)
								&& !getSidePanel().isDone() && !getMenu(MainScreen.this).handleKey(keyCode, alternate)) {
							getPanel(MainScreen.this).handleKey(keyCode, alternate);
						}

						GameCanvas.getInstance().repaint();
						GameCanvas.getInstance().serviceRepaints();
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						setBusy(MainScreen.this, false);
					}
				}
			}
		}.start();
	}

	/**
	 * The hidenotify function stops the display of the current slideshow
	 */
	public void hideNotify() {
		Slideshow.stopSlideshow();
		AdvertBanner.pause();
	}

	/**
	 * The shownotify hook registers again for the slideshow if necessary
	 */
	public void showNotify() {
		AdvertBanner.resume();
		if (AppContext.getSettings().getCurrentImages() != null && panel.getContent() instanceof Slideshow) {
			Slideshow.stopSlideshow();
			Slideshow.startSlideshow(AppContext.getSettings().getCurrentImages(), (SplitPanel) getSidePanel());
		}
	}

	/**
	 * Override the press to handle individual icons.
	 */
	public void pointerPressed(int x, int y) {
		if (AdvertBanner.isShowing() && AdvertBanner.getCurrent().onPress(x, y)) {
			// pass.
		} else if (getSidePanel().onPress(x, y)) {
			// pass
		} else if (menu.onPress(x, y)) {
			// pass
		} else {
			super.pointerPressed(x, y);
		}
	}

	/**
	 * Handle release events.
	 */
	public void pointerReleased(final int x, final int y) {
		// A release near the menu, within 10 pixels, is handled on a new thread, so the menu's
		// release work does not block pointer events.
		if (AdvertBanner.isShowing() && AdvertBanner.getCurrent().onRelease(x, y)) {
			// do nothing.
		} else if (menu.isNear(x, y, 10)) {
			new Thread() {
				private final int pressX;
				private final int pressY;

				{
					pressX = x;
					pressY = y;
				}

				public void run() {
					try {
						getMenu(MainScreen.this).onRelease(pressX, pressY);
						updateMenu(MainScreen.this);
						GameCanvas.repaintNow();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			super.pointerReleased(x, y);
		}
	}

    public static void loadFor(MainScreen screen, boolean refresh) {
        screen.loadData(refresh);
    }

    public static boolean isFirstRun() {
        return showAdvert;
    }

    public static ContentLayer getSavedScreen(MainScreen screen) {
        return screen.savedScreen;
    }

    public static void updateMenu(MainScreen screen) {
        screen.updateMenuLabels();
    }

    public static boolean setFirstRun(boolean firstRun) {
        showAdvert = firstRun;
        return firstRun;
    }

    public static boolean tryLock(MainScreen screen) {
        return screen.tryLock();
    }

    public static SpritePicker getMenu(MainScreen screen) {
        return screen.menu;
    }

    public static ScreenPanel getPanel(MainScreen screen) {
        return screen.panel;
    }

    public static void setBusy(MainScreen screen, boolean busy) {
        screen.setBusy(busy);
    }
}
