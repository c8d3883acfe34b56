/*
 * Lists recently used places, loaded once from the recent record store when the screen is built.
 * Choosing one saves it as the current location, forces a settings refresh and opens the main
 * screen if a forecast came back. Back returns to the main menu.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

public class RecentListScreen extends PickListScreen {
	
	private Vector recentItems;
	private LocationManager app;
	
	public RecentListScreen(LocationManager app) {
		super(Messages.getMessage(41), ResourceBank.getSprite(8, 4), createMenu());
		this.app = app;
		// A RecordStoreException leaves an empty list rather than failing the screen.
		try {
			RecentStore store = app.openRecordStore();
			recentItems = store.getAllRecent();
			store.close();
		} catch (RecordStoreException e) {
			recentItems = new Vector();
		}
	}
	
	public void keyRepeated(int key) {
		super.keyRepeated(key);
	}

	public int getItemCount() {
		return recentItems.size();
	}

	public void paintItem(Graphics g, int index) {
		drawCentered(g, ((TimedRecord) recentItems.elementAt(index)).getName(), font);
	}

	/**
	 * Unlike the picker screen, this checks only for a missing forecast before showing message
	 * 178. A SecurityException exits the app, and any other failure shows message 187.
	 */
	public void onItemSelected(int index) {
		AdvertBanner.show(null);
		TimedRecord selectedLocation = (TimedRecord) recentItems.elementAt(index);
		app.saveLocation(selectedLocation);
		try {
			AppContext.getSettings().refresh(true);			
		} catch (SecurityException e) {
			ForecaMidlet.exitApp();
			return;						
		} catch (Throwable e) {
			showMessage(Messages.getMessage(187));
			return;
		}
		if (AppContext.getSettings().getForecast() == null) {
			showMessage(Messages.getMessage(178));
		} else {
			AdvertBanner.dispose();
			MainScreen.create().showSelf();
		}
	}
	
	public void onBack() {
		switchTo(new MainMenu());
	}
}
