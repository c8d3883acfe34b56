/*
 * Search screen with a single query field. Editing opens a keyboard popup whose answer returns as
 * command 777 and whose cancel returns as 99, and the left button runs a city search through the
 * session. Queries of three or more characters are searched, and results move to
 * LocationPickerScreen, while empty results or short queries show messages. All events arrive
 * through handleKey by command type, and the keyboard popup is reused between edits until it is
 * cancelled.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Allows the end user to search for cities by name.
 */
public class SearchScreen extends FramedScreen implements KeyListener {
	
	/**
	 * These are command types given to setListener. As final fields with constant initialisers,
	 * they are constant variables and can serve as case labels in handleKey.
	 */
	public final byte actionSearch = 0;
	public final byte actionBack = 1;
	public final byte actionEdit = 2;
	
	private ScrollingTextField queryField;
	
	private SearchScreen(ScreenComponent menu) {
		super(menu, Messages.getMessage(45));
		
		queryField = new ScrollingTextField(Fonts.getOnlyFont(), "", 10, 10);
		addContent(queryField);
		addContent(new ColorPanel(0xffffff));
		menu.getLeftButton().setListener(this, actionSearch);
		menu.getRightButton().setListener(this, actionBack);
		queryField.setListener(this, actionEdit);

	}
	
	public static SearchScreen create() {
		// Message 45 labels both the title and the search button, and message 7 labels the back
		// button.
		ScreenComponent menu = buildMenu(Messages.getMessage(45), Messages.getMessage(7));
		return new SearchScreen(menu);
	}

	/**
	 * Builds a menu with a left and a right button.
	 */
	public static ScreenComponent buildMenu(String leftText, String rightText) {
		LabelButton leftButton = new LabelButton(leftText, 
				null, Fonts.getDerivedFont(), false, ResourceBank.getImage(4));
		LabelButton rightButton = new LabelButton(rightText, 
				null, Fonts.getDerivedFont(), true, ResourceBank.getImage(4));
		return new SplitPanel(leftButton, rightButton, Fonts.getOnlyFont());
	}

	public void paint(Graphics g) {
		// While the popup is focused, it is painted alone in place of the whole screen.
		if (popup != null && popup.isSelected()) {
			popup.paint(g);
		} else {
			super.paint(g);
		}
	}
	
	/**
	 * Drops the popup entirely, so the next edit builds a new keyboard; the query text is
	 * unchanged.
	 */
	private void onCancel() {
		setPopup(null);
		queryField.setFocused(true);
		GameCanvas.repaintNow();
	}

	/**
	 * Shows the banner, runs the search, and on any matches disposes the banner and switches to
	 * the picker. A SecurityException exits the app, and any other failure shows message 187.
	 */
	private void onSearch() {
		AdvertBanner.show(null);
		
		queryField.setFocused(false);
		
		Place[] matches = null;
		try {
			matches = AppContext.getSession().searchCities(queryField.text);	
		} catch (SecurityException e) {
			ForecaMidlet.exitApp();
			return;						
		} catch (Throwable e) {
			showMessage(Messages.getMessage(187));
			return;
		}
		
		// searchCities is assumed to return non-null when it does not throw.
		if (matches.length == 0) {
			queryField.setFocused(false);
			// Message 177 means no matches, distinct from message 82, which is shown for too-short
			// queries.
			showMessage(Messages.getMessage(177));
			return;
		}
		AdvertBanner.dispose();
		switchTo(new LocationPickerScreen(AppContext.getSession(), matches));	
	}
	
	private void onNoResults() {
		queryField.setFocused(false);
		showMessage(Messages.getMessage(82));
	}

	/**
	 * The first edit creates the keyboard, seeded with the current text and listening with command
	 * 777. Later edits reuse it, resetting the title and text so that discarded keyboard input
	 * does not carry over.
	 */
	private void openEditor() {
		queryField.stopCursor();
		if (popup == null) {
			popup = new KeyboardScreen(Messages.getMessage(45), queryField.text, 
					Fonts.getOnlyFont(), Fonts.getDerivedFont());
			popup.setListener(this, 777);			
		} else {
			popup.setTitle(Messages.getMessage(45));
			popup.setText(queryField.text);
		}
		popup.setFocused(true);
		GameCanvas.repaintNow();
	}
				
	/**
	 * Copies the keyboard text into the field; the popup is only unfocused and kept for reuse.
	 */
	private void saveQuery() {
		popup.setFocused(false);
		queryField.text = popup.getText();
		queryField.setFocused(true);
		GameCanvas.repaintNow();
	}

	public boolean handleKey(int k, int ga, int cmdType) {
		switch (cmdType) {
		case actionSearch:
			// Needs more than two characters: "Rom" is searched, while "Ro" or a null text shows
			// message 82.
			if (queryField.text != null && queryField.text.length() > 2) {
				onSearch();
			} else {
				onNoResults();
			}
			break;
		case actionBack:
			queryField.setFocused(false);
			switchTo(new MainMenu());
			break;
		case actionEdit:
			openEditor();
			break;
		case 99:
			onCancel();
			break;
		case 777:
			saveQuery();
			break;
		default:
			break;
		}
		// Returns true for every command type, including unknown ones.
		return true;
	}
	
}
