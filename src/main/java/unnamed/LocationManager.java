/*
 * Turns service search results into Place objects and keeps the current location. It records
 * chosen places in the recent-place store and picks where favourites live. Favourites use the
 * landmark store when location is supported and that store opens; otherwise they use a
 * FavouritesStore.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public class LocationManager {
  private FavouritePlaces storage;
  private Place currentLocation;

  public CountryTable getCountries() {
    return CountryTable.getInstance();
  }

  public Place[] searchCities(String name) throws ChainedException {
    ForecaService connection = AppContext.getConnection();
    GeoLocation[] plainLocations = connection.findLocations(name);
    Place[] richLocations = new Place[plainLocations.length];

    // Each plain result is wrapped into a Place, keeping the service's order.
    for (int i = 0; i < plainLocations.length; i++) {
      richLocations[i] = new Place(plainLocations[i]);
    }

    return richLocations;
  }

  public Place[] listCities(String country) throws ChainedException {
    ForecaService connection = AppContext.getConnection();
    GeoLocation[] plainLocations = connection.findPlaces(country);
    Place[] richLocations = new Place[plainLocations.length];

    for (int i = 0; i < plainLocations.length; i++) {
      richLocations[i] = new Place(plainLocations[i]);
    }

    return richLocations;
  }

  public RecentStore openRecordStore() throws RecordStoreException {
    return new RecentStore();
  }

  public void saveLocation(Place location) {
    setCurrentLocation(location, true);
  }

  public void setCurrentLocation(Place location, boolean saveToDisk) {
    this.currentLocation = location;

    // A null location clears the current one without writing anything. The store is closed even
    // when saving fails.
    if ((this.currentLocation != null) && saveToDisk) {
      try {
        RecentStore rs = openRecordStore();
        try {
          TimedRecord record = new TimedRecord(location);
          rs.saveRecent(record);
        } finally {
          rs.close();
        }
      } catch (RecordStoreException rse) {
        // Record store failures become unchecked exceptions carrying only the message.
        throw new RuntimeException(rse.getMessage());
      }
    }

    // Any save resets setting 4 from 1 to 0 and persists it, even when the location was null.
    if (saveToDisk && (SettingsStore.getSetting((byte) 4) == 1)) {
      SettingsStore.setSetting((byte) 4, (byte) 0);
      SettingsStore.saveSettings();
    }
  }

  public Place getCurrentLocation() {
    return this.currentLocation;
  }

  public FavouritePlaces getStorage() {
    if (FeatureDetector.getInstance().supportsLocation()) {
      // Only the landmark store is cached; the fallback creates a new FavouritesStore on every
      // call.
      if (storage != null) {
        return storage;
      }

      try {
        this.storage = new LandmarkStorage();
        return storage;
      } catch (WrappedException wse) {
        // falls back to a simple favourites
        // store
      }
    }

    try {
      return new FavouritesStore();
    } catch (RecordStoreException rse) {
      throw new RuntimeException(rse.getMessage());
    }
  }

  public Place getGpsLocation() {
    // Returns null without touching location APIs when the device lacks them.
    if (!FeatureDetector.getInstance().supportsLocation()) {
      return null;
    }

    return LocationHelper.getCurrentLocation();
  }
}
