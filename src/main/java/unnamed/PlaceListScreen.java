/*
 * Lists the LocationManager's countries, each name cut to seven eighths of the canvas width, and
 * on a choice fetches that country's places; Back opens a new MainMenu.
 */
package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * The countries of the country list; choosing one asks the server for that country's places and
 * shows them in a LocationPickerScreen.
 */
public class PlaceListScreen extends PickListScreen {

	private final LocationManager app;

	public PlaceListScreen(LocationManager app) {
		super(Messages.getMessage(43), ResourceBank.getSprite(8, 4), createMenu());
		this.app = app;
	}

	public int getItemCount() {
		return app.getCountries().size();
	}

	public void paintItem(Graphics g, int index) {
		drawCentered(g, app.getCountries().truncate(index, GameCanvas.getInstance().getWidth() * 7 / 8, font), font);
	}

	public void onItemSelected(int index) {
		AdvertBanner.show(null);
		Place[] places;
		// A SecurityException exits the application; any other failure, or an empty list, keeps
		// this screen with a message, and only a successful fetch disposes the banner before
		// switching screens.
		try {
			places = app.listCities(app.getCountries().getName(index));
		} catch (SecurityException e) {
			ForecaMidlet.exitApp();
			return;
		} catch (Throwable e) {
			showMessage(Messages.getMessage(187));
			return;
		}
		if (places.length == 0) {
			showMessage(Messages.getMessage(177));
			return;
		}
		AdvertBanner.dispose();
		switchTo(new LocationPickerScreen(app, places));
	}

	public void onBack() {
		switchTo(new MainMenu());
	}
}
