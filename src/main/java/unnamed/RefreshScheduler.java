/*
 * Runs a one-shot background refresh after the interval in setting 0, counted in hours, and each
 * successful run schedules the next. This gives a repeating cycle until cancelRefresh drops the
 * shared timer. A run acts only while the main screen is showing. It can first move to the GPS
 * location, then forces a settings refresh and rebuilds the main screen.
 */
package unnamed;


import java.util.Timer;
import java.util.TimerTask;

public class RefreshScheduler {
	
	private static Timer timer = null;
	
	/**
	 * Schedule the next background refresh, unless the refresh interval is zero.
	 */
	public static synchronized void scheduleRefresh() {
		if (timer == null) {
			timer = new Timer();
		}
		
		int delay = SettingsStore.getSetting((byte) 0);
		// For example, a setting of 3 gives 3 × 3,600,000 = 10,800,000 ms.
		delay *= 3600 * 1000; // convert to ms
		
		if (delay == 0) return;
		
		TimerTask task = new TimerTask() {
			public void run() {
				
				if (GameCanvas.getInstance().getScreen() instanceof MainScreen) {
					AdvertBanner.show(null);
					
					// A value of 1 in setting 4 makes the run sync to the GPS location before
					// refreshing.
					if (SettingsStore.getSetting((byte) 4) == 1) {
						syncLocation();
					}
				
					try {
						AppContext.getSettings().refresh(true);
					} catch (Throwable e) {
						// On failure the banner is removed and the current screen is kept, and the
						// early return skips rescheduling, so a failed refresh ends the cycle.
						AdvertBanner.dispose();
						GameCanvas.repaintNow();
						return;
					}
							
					AppContext.getSettings().reset();
					AdvertBanner.dispose();
					MainScreen.create().showSelf();
				}
				
				GameCanvas.repaintNow();
					
				// A cancelRefresh while this run loaded has dropped the timer: no next run then.
				synchronized (RefreshScheduler.class) {
					if (timer != null) {
						// scheduleRefresh locks the same class monitor, which is reentrant, so
						// this nested call does not block.
						scheduleRefresh();
					}
				}
			}
		};
		
		timer.schedule(task, delay);
	}
	
	/**
	 * A GPS fix at exactly 0,0 is treated as no fix. The session location is replaced only when
	 * both locations exist and differ in latitude or longitude; with no current location, nothing
	 * changes.
	 */
	public static void syncLocation() {
		Place current = AppContext.getSession().getCurrentLocation();
		Place gpsLoc = AppContext.getSession().getGpsLocation();
		
		if (gpsLoc != null && gpsLoc.getLatitude() == 0 && gpsLoc.getLongitude() == 0) {
			return;
		}
		
		if (gpsLoc != null && current != null && (current.getLatitude() != gpsLoc.getLatitude() || current.getLongitude() != gpsLoc.getLongitude())) {
			AppContext.getSession().setCurrentLocation(gpsLoc, false);
		}
	}
	
	/**
	 * Cancel background refresh.
	 */
	public static synchronized void cancelRefresh() {
		if (timer != null) {
			// Timer.cancel discards pending tasks but lets a running task finish; that task then
			// sees the null timer and does not reschedule.
			timer.cancel();
			timer = null;
		}
	}

}
