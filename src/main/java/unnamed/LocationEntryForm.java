/*
 * Lets the user type a latitude, longitude and name, or fill them from a GPS fix, and then confirm
 * the place. Side-panel buttons, the GPS button and each text field report to handleKey with their
 * own listener id, and handleKey dispatches to validation, submission, GPS lookup or editing.
 * Editing happens in one shared keyboard popup, whose result is copied back into the field
 * recorded in activeField. A valid form moves focus to the menu bar, and choosing in it submits:
 * settings are refreshed, an account session is required, the place is optionally stored as a
 * favourite and the main screen opens.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import javax.microedition.lcdui.Graphics;

/**
* The "Enter Location" screen.
*
*/
public class LocationEntryForm extends FramedScreen implements KeyListener {

	public final byte firstMode = 0;
	public final byte secondMode = 1;

	private TextField latitudeField;
	private TextField longitudeField;

	private TextField nameField;


	private Button gpsButton;


	/**
	 * Shown after validation, and its left choice also saves the place to favourites. While it is
	 * selected it gets keys and pointer events and is painted instead of the form.
	 */
	private final ChoiceDialog menuBar;



	/**
	 * Field that the keyboard popup is editing; editField sets it and applyEditedField clears it.
	 */
	private TextField activeField;
	private Selectable focusedField;


	private LocationEntryForm (ScreenComponent sidePanel) {

		super (sidePanel, Messages.getMessage (57));

		FocusGroup focusGroup = new FocusGroup (new TwoColumnLayout());
		
		// The character limit scales with screen width: 240 pixels gives 240/25 = 9 characters.
		int maxChars = GameCanvas.getInstance().getWidth()/25;
		latitudeField = new TextField (Fonts.getOnlyFont(), Messages.getMessage (58), "", maxChars, 6);
		latitudeField.lockNumericMode ();

		longitudeField = new TextField (Fonts.getOnlyFont(), Messages.getMessage (59), "", maxChars, 6);
		longitudeField.lockNumericMode ();

		nameField = new TextField (Fonts.getOnlyFont(), Messages.getMessage (81), "", maxChars, 6);


		focusGroup.addItem (latitudeField);
		focusGroup.addItem (longitudeField);

		addContent ((Selectable) focusGroup);
		addContent ((Selectable) nameField);


		// The GPS button exists only when the device supports location, so gpsButton may stay null
		// and each use checks for that.
		if (FeatureDetector.getInstance ().supportsLocation ()) {
			gpsButton = new Button (Fonts.getOnlyFont(), Messages.getMessage (60), 10, 10);
			addContent (gpsButton);
			gpsButton.setAction (this, (byte) 3);
		}


		addContent (new ColorPanel (0xFFFFFF));


		menuBar = new ChoiceDialog (Messages.getMessage (55), Messages.getMessage (8), Messages.getMessage (9));

		menuBar.layout();

		// Listener ids are 0 to validate, 1 for the main menu, 2 to submit, 3 to fill from GPS,
		// and 4 to 6 to edit a field.
		sidePanel.getLeftButton().setListener (this, 0);
		sidePanel.getRightButton().setListener (this, 1);
		menuBar.setListener (this, (byte) 2);

		latitudeField.setListenerWithArg (this, 4);
		longitudeField.setListenerWithArg (this, 5);
		nameField.setListenerWithArg (this, 6);


	}


	public static LocationEntryForm create() {


		ScreenComponent sidePanel = createChrome (
			Messages.getMessage (12),
			Messages.getMessage (11)
		);


		return new LocationEntryForm (sidePanel);

	}


	public static ScreenComponent createChrome (String topLabel, String bottomLabel) {


		LabelButton topButton = new LabelButton (
			topLabel,
			null,
			Fonts.getDerivedFont (),
			false,
			ResourceBank.getImage (4)
		);


		LabelButton bottomButton = new LabelButton (
			bottomLabel,
			null,
			Fonts.getDerivedFont (),
			true,
			ResourceBank.getImage (4)
		);

		return new SplitPanel (topButton, bottomButton, Fonts.getOnlyFont ());

	}

	public void paint(Graphics g)
	{
		if (popup != null && popup.isSelected()) popup.paint(g);
		else if (menuBar.isSelected()) menuBar.paint(g);
		else super.paint(g);
	}

	public void keyPressed(final int keyCode)
	{
		// While the menu bar is shown, keys go to it on a new thread so the event thread is not
		// blocked, under the same lock as presses, so a key arriving while one is handled is
		// dropped; otherwise the base screen handles them.
		if (menuBar.isSelected())
		{
			(new Thread() {
				private final int key = keyCode;
				public void run()
				{
					if (tryLockPress(LocationEntryForm.this)) {
						try {
							menuBar.handleKey(key, KeyMapper.getGameAction(key));
							GameCanvas.repaintNow();
						} finally {
							setPressBusy(LocationEntryForm.this, false);
						}
					}
				}

			}).start();
		}
		else super.keyPressed(keyCode);
	}

	/**
	 * Accepts any text that Double.valueOf parses, with inclusive bounds: with -90..90, "90"
	 * passes while "90.5" or "abc" throws NumberFormatException.
	 */
	private double parseCoordinate (String text, double min, double max) throws NumberFormatException {

		double coord = Double.valueOf (text);

		if (coord < min || coord > max) throw new NumberFormatException();

		return coord;

	}

	private void submit() {
		menuBar.setFocused(false);
		AdvertBanner.show (null);

		double latitude;
		double longitude;


		// Parsed without a catch because the menu bar, which triggers submit, is focused only
		// after validateInputs has accepted both values.
		latitude = parseCoordinate (latitudeField.getText(), -90, 90);
		longitude = parseCoordinate (longitudeField.getText(), -180, 180);

		Place location = new Place (latitude, longitude, nameField.getText());


		// The place is set with false here, and again with true only after the refresh succeeds
		// and an account session exists.
		AppContext.getSession ().setCurrentLocation (location, false);


		try {

			// A SecurityException during the refresh ends the application; any other failure shows
			// a message and keeps the form.
			AppContext.getSettings ().refresh (true);

		} catch (SecurityException ex) {
			ForecaMidlet.exitApp ();
		} catch (Throwable ex) {
			saveFocus ();
			showMessage (Messages.getMessage (187));
			return;
		}


		// A refresh that leaves no account or no session id counts as a failure and shows the same
		// message.
		if (AppContext.getSettings().getAccount() == null || AppContext.getSettings().getAccount ().getSessionId () == null) {
			saveFocus ();
			showMessage (Messages.getMessage (187));
			return;
		}

		AppContext.getSession ().setCurrentLocation (location, true);

		if (menuBar.isLeftSelected())
		{
			FavouritePlaces storage = AppContext.getSession ().getStorage();

			storage.add (location);

			storage.close ();
		}

		GameCanvas.showScreen (MainScreen.create ());

		AdvertBanner.dispose();
		
	}

	private void useCurrentLocation () {


		// On failure a message is shown and the fields keep their text.
		BlinkingCursor.stopShared ();
		AdvertBanner.show (null);


		Place location;


		location = AppContext.getSession ().getGpsLocation ();

		if (location == null) {
			saveFocus ();
			showMessage (Messages.getMessage (184));
		} else {
			nameField.setText(Messages.getMessage (60));
			String lat = String.valueOf(location.getLatitude());
			int dotIndex = lat.indexOf(".");
			
			// keep at most five decimals; a value written with an exponent is kept whole
			if (lat.length() > 7 && lat.indexOf('E') < 0) {
				// Example: "60.123456789" has its dot at index 2, so it is cut at index 8, giving
				// "60.12345"; a short value like "-0.5" is left as it is.
				lat = lat.substring(0, Math.min(lat.length(), dotIndex+6));
			}
			
			String log = String.valueOf(location.getLongitude());
			int longDotIndex = log.indexOf(".");
			
			if (log.length() > 7 && log.indexOf('E') < 0) {
				log = log.substring(0, Math.min(log.length(), longDotIndex+6));
			}
			latitudeField.setText( lat );
			longitudeField.setText( log );

			nameField.updateVisibleText();
			latitudeField.updateVisibleText();
			longitudeField.updateVisibleText();
			
			
			AdvertBanner.dispose();
		}

	}

	/**
	 * Checks latitude, longitude and name in that order and stops at the first failure with that
	 * field's message; only when all three pass does focus move to the menu bar.
	 */
	private void validateInputs () {



		try {
			parseCoordinate (latitudeField.getText(), -90, 90);
		} catch (NumberFormatException ex) {
			saveFocus ();
			showMessage (Messages.getMessage (197));
			return;
		}

		try {
			parseCoordinate (longitudeField.getText(), -180, 180);
		} catch (NumberFormatException ex) {
			saveFocus ();
			showMessage (Messages.getMessage (198));
			return;
		}


		// The name needs at least three characters, so "ab" is rejected and "abc" is accepted.
		if (nameField.getText() == null || nameField.getText().length() < 3) {
			saveFocus ();
			showMessage (Messages.getMessage (80));
			return;
		}
		
		menuBar.setFocused(true);

	}


	/**
	 * Hides the field's cursor and opens the keyboard popup on the field's label and text. One
	 * popup is created on first use and then retitled and refilled for later fields; it reports
	 * back with listener id 777.
	 */
	private void editField (TextField field) {


		field.hideCursor ();

		activeField = field;

		if (popup == null) {
			popup = new KeyboardScreen (field.getLabel (), field.getText(), Fonts.getOnlyFont(), Fonts.getDerivedFont());
			popup.setListener (this, 777);
		} else {
			popup.setTitle (field.getLabel ());
			popup.setText (field.getText ());
		}


		popup.setFocused (true);

		GameCanvas.repaintNow();

	}

	/**
	 * Copies the popup's text into the field being edited and gives focus back to that field;
	 * editField must have set activeField first.
	 */
	private void applyEditedField () {
		popup.setFocused(false);
		activeField.setText (popup.getText());
		activeField.setFocused(true);
		activeField = null;


		GameCanvas.repaintNow();

	}


	public boolean handleKey (int sourceKey, int gameAction, int listenerId) {


		// Every event stops the shared blinking cursor first. Unknown ids are ignored but still
		// reported as handled.
		BlinkingCursor.stopShared ();

		switch (listenerId) {

			case 0 : validateInputs(); break;
			case 1 : switchTo(new MainMenu()); break;
			case 2 : submit(); break;

			case 3 : useCurrentLocation(); break;

			case 4 : editField (latitudeField); break;
			case 5 : editField (longitudeField); break;
			case 6 : editField (nameField); break;

			// Id 99 closes the current popup and gives focus back to the control that saveFocus
			// recorded.
			case 99 : setPopup (null); GameCanvas.repaintNow(); restoreFocus(); break;
			case 777 : applyEditedField (); break;

		}

		return true;

	}

	/**
	 * Records which control is selected, checking latitude, longitude, name and the GPS button in
	 * that order, then unfocuses all of them. If none is selected, the previously recorded control
	 * is kept.
	 */
	private void saveFocus () {

		BlinkingCursor.stopShared ();
		
		if (latitudeField.isSelected()) focusedField = latitudeField;
		else if (longitudeField.isSelected()) focusedField = longitudeField;
		else if (nameField.isSelected()) focusedField = nameField;
		else if (gpsButton != null && gpsButton.isSelected()) focusedField = gpsButton;

		latitudeField.setFocused(false);
		longitudeField.setFocused(false);
		nameField.setFocused(false);
		if (gpsButton != null) gpsButton.setFocused (false);

	}


	private void restoreFocus () {


		focusedField.setFocused(true);

		GameCanvas.repaintNow();

	}


	public void pointerPressed (final int x, final int y) {
		
		if (menuBar.isSelected())
		{
			(new Thread() {
				private final int pointerX = x;
				private final int pointerY = y;

				public void run()
				{
					if (tryLockPress(LocationEntryForm.this)) {
						try {
							// Checked again inside the thread because an earlier event may have
							// closed the menu bar before this one ran.
							if (getMenuBar(LocationEntryForm.this).
								    isSelected()) {
								getMenuBar(LocationEntryForm.this).
										onPress(pointerX, pointerY);
							}
						} catch (Throwable t) {t.printStackTrace();} finally {
							// The busy flag is cleared in finally, even after a Throwable, so
							// later events are not locked out.
							setPressBusy(
								LocationEntryForm.this,
								false);
						}
					}
				}
			}).start();
		}
		else super.pointerPressed(x, y);

	}


	public void pointerReleased (final int x, final int y) {
		
		if (menuBar.isSelected())
		{
			(new Thread() {
				private final int pointerX = x;
				private final int pointerY = y;

				public void run()
				{
					// Releases use the same tryLock as presses, so a release that arrives while a
					// press is still being handled is dropped.
					if (tryLockRelease(LocationEntryForm.this)) {
						try {
							if (getMenuBar(LocationEntryForm.this).
									isSelected()) {
								getMenuBar(LocationEntryForm.this).
										onRelease(pointerX, pointerY);
							}
						} catch (Throwable t) {t.printStackTrace();} finally {
							setReleaseBusy(
									LocationEntryForm.this,
									false);
						}
					}
				}
			}).start();
		}
		else super.pointerReleased(x, y);

	}
	


	/**
	 * Static accessors through which the worker threads reach the menu bar and the screen's lock;
	 * the press and release pairs call the same tryLock and setBusy.
	 */
	public static ChoiceDialog getMenuBar(LocationEntryForm locationEntryForm) {
		return locationEntryForm.menuBar;
	}



	public static boolean tryLockPress(LocationEntryForm locationEntryForm) {
		return locationEntryForm.tryLock();
	}



	public static void setPressBusy( LocationEntryForm locationEntryForm, boolean tf) {
		locationEntryForm.setBusy(tf);
	}



	public static boolean tryLockRelease(LocationEntryForm locationEntryForm) {
		return locationEntryForm.tryLock();
	}



	public static void setReleaseBusy( LocationEntryForm locationEntryForm, boolean tf) {
		locationEntryForm.setBusy(tf);
	}
}
