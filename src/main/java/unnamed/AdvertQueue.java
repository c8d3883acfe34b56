package unnamed;

import com.belrarix.foreca.client.ForecaMidlet;
import com.belrarix.foreca.shared.comms.response.AdvertResponse;

import java.util.Vector;

/**
 * Queue for adverts that have been received but have not been shown on the screen yet.
 */
public class AdvertQueue implements SelectionHandler {

	public static boolean advertsEnabled = true;
	private static final AdvertQueue instance = new AdvertQueue();
	/**
	 * Static and shared across the app. Items stay queued until recordView reaches their duration
	 * or takeSmallAdvert removes them.
	 */
	private static final Vector adverts = new Vector();
	private boolean closeRequested;
	private static int shownCount;

	public static AdvertQueue getInstance() {
		return instance;
	}

	/**
	 * Finds the first queued advert that fits on screen.
	 * 
	 * @return fitting advert, or null if none fits.
	 */
	public static AdvertResponse findFittingAdvert() {
		AdvertResponse fitting = null;
		for (int i = 0; i < adverts.size(); i++) {
			AdvertResponse advertResponse = (AdvertResponse) adverts.elementAt(i);
			// The height check leaves room for the height of image 2.
			if (advertResponse.getWidth() <= GameCanvas.getInstance().getWidth()
					&& advertResponse.getHeight() <= GameCanvas.getInstance().getHeight() -
							ResourceBank.getImage(2).getHeight()) {
				fitting = advertResponse;
				break;
			}
		}
		return fitting;
	}

	/**
	 * Removes the first queued small ad narrower than the screen.
	 * 
	 * @return removed ad, or null if none matches.
	 */
	public static AdvertResponse takeSmallAdvert() {
		for (int i = 0; i < adverts.size(); i++) {
			AdvertResponse advert = (AdvertResponse) adverts.elementAt(i);

			// Only type 32 ads narrower than the canvas qualify. Ads of equal width are excluded
			// here, unlike in canShowAdvert.
			if (advert.getAdId() == 32 &&
					advert.getWidth() < GameCanvas.getInstance().getWidth()) {
				adverts.removeElementAt(i);
				return advert;
			}
		}
		return null;
	}

	/**
	 * Records a view in the current slot and removes ad from the queue
	 * if the designated amount of slots has elapsed.
	 * 
	 * @param ad ad to record view for
	 */
	public static void recordView(AdvertResponse ad) {
		if (ad != null) {
			ad.setSlot(ad.getSlot() + 1);
			// The network event is recorded only on the first view.
			if (ad.getSlot() == 1) {
				AppContext.getNetwork().enqueue(0, ad.getAdvert());
			}
			// Removal needs an exact match, so a duration of 0 or below never removes the ad.
			if (ad.getDuration() == ad.getSlot()) {
				adverts.removeElement(ad);
			}
		}
	}

	/**
	 * Queues an ad to be shown on screen.
	 */
	public static void addAdvert(AdvertResponse advert) {
		adverts.addElement(advert);
		// Counts ads queued, not ads shown. This count drives nextAdvertType.
		shownCount++;
	}

	public static boolean canShowAdvert() {
		if (!advertsEnabled) {
			return false;
		}
		int count = 0;
		// Allowed while at most one fitting ad that is not type 1 is queued.
		for (int i = 0; i < adverts.size(); i++) {
			AdvertResponse advertResponse = (AdvertResponse) adverts.elementAt(i);
			if (advertResponse.getWidth() <= GameCanvas.getInstance().getWidth() &&
					advertResponse.getAdId() != 1) {
				count++;
				if (count > 1) {
					return false;
				}
			}
		}
		return true;
	}

	public void select(int source) {
		// Exit happens only after refresh has set closeRequested.
		if (source == 11 && closeRequested) {
			ForecaMidlet.exitApp();
		}
	}

	public static int nextAdvertType() {
		// Every fourth queued ad is type 1. For example, counts 4 and 8 give 1, and counts 0
		// through 3 give 32.
		if (shownCount != 0 && shownCount % 4 == 0) {
			return 1;
		} else {
			return 32;
		}
	}

	/**
	 * Finds out the top y-coordinate for the ad based on type of ad.
	 */
	public static int adTop() {
		if (nextAdvertType() == 32) {
			return GameCanvas.getInstance().getHeight() / 6;
		} else {
			if (GameCanvas.isLandscape() == true)
				return GameCanvas.getInstance().getHeight() - ResourceBank.getImage(2).getHeight();
			else
				return GameCanvas.getInstance().getHeight() - ResourceBank.getImage(2).getHeight() -
						ResourceBank.getImage(4).getHeight();
		}
	}

	public static int adHeight(int adLogoImageHeight) {
		if (GameCanvas.isLandscape() == true) {
			if (nextAdvertType() == 32) {
				// Subtracts three 4-pixel paddings and, in landscape, the height of image 4.
				return adLogoImageHeight - 4 - 4 - 4 - ResourceBank.getImage(4).getHeight();
			} else {
				// The height is based on the canvas width.
				return GameCanvas.getInstance().getWidth() - ResourceBank.getImage(4).getHeight();
			}
		} else {
			if (nextAdvertType() == 32) {
				return adLogoImageHeight - 4 - 4 - 4;
			} else {
				return GameCanvas.getInstance().getWidth();
			}
		}
	}

	public void refresh() {
		closeRequested = true;
	}

}
