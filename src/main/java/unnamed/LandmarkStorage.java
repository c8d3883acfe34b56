/*
 * Keeps favourite places as landmarks in the device's default landmark store, under one fixed
 * category. The store is opened once in the constructor. A cached Vector of Place objects, read by
 * getItems and size, is rebuilt from that category after each change. An addition is skipped when
 * a landmark with exactly equal coordinates exists, and the category is created on first use.
 * Store failures are rethrown as WrappedException, except while reloading the cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.QualifiedCoordinates;

public class LandmarkStorage implements FavouritePlaces {
  private final LandmarkStore store;
  private Vector locations;

  public LandmarkStorage() {
    try {
      // A null name selects the default store. A SecurityException here surfaces as
      // WrappedException, which lets LocationManager fall back to another store.
      this.store = LandmarkStore.getInstance(null);
    } catch (SecurityException se) {
      throw new WrappedException(se);
    }

    reload();
  }

  public Vector getItems() {
    return locations;
  }

  public void close() {
  }

  public int size() {
    return locations.size();
  }

  public void add(Place location) {
    Landmark landmark = toLandmark(location);

    // The duplicate check compares coordinates only, so a place with a new name at the same spot
    // is not added.
    if (!contains(location)) {
      try {
        // The category must exist before addLandmark can file the landmark under it.
        ensureCategory(store, "Foreca");
        store.addLandmark(landmark, "Foreca");
        reload();
      } catch (IOException ioe) {
        throw new WrappedException(ioe);
      }
    }
  }

  public void remove(Place location) {
    // Removal matches by name and deletes only the first match.
    String name = location.getName();

    try {
      Enumeration en = store.getLandmarks("Foreca", name);

      if (en.hasMoreElements()) {
        store.deleteLandmark((Landmark) en.nextElement());
        reload();
      }
    } catch (IOException ioe) {
      throw new WrappedException(ioe);
    } catch (LandmarkException le) {
      throw new WrappedException(le);
    }
  }

  public boolean contains(Place location) {
    try {
      Vector landmarks = loadLandmarks(store);

      for (int i = 0; i < landmarks.size(); i++) {
        Landmark lm = (Landmark) landmarks.elementAt(i);

        // Uses exact double equality, so coordinates that differ by any rounding count as a
        // different place.
        if ((lm.getQualifiedCoordinates().getLatitude() == location.getLatitude()) &&
            (lm.getQualifiedCoordinates().getLongitude() == location.getLongitude())) {
          return true;
        }
      }
    } catch (IOException ioe) {
      throw new WrappedException(ioe);
    }

    return false;
  }

  private void reload() {
    try {
      Vector landmarks = loadLandmarks(store);
      this.locations = toLocations(landmarks);
    } catch (IOException ioe) {
      // A failed read leaves an empty list rather than an exception, so callers see no favourites.
      this.locations = new Vector(0);
    }
  }

  private void ensureCategory(LandmarkStore store, String category) {
    Enumeration en = store.getCategories();
    boolean found = false;

    while (en.hasMoreElements()) {
      if (category.equals(en.nextElement())) {
        found = true;

        break;
      }
    }

    if (!found) {
      try {
        store.addCategory(category);
      } catch (IOException ioe) {
        throw new WrappedException(ioe);
      } catch (LandmarkException le) {
        throw new WrappedException(le);
      }
    }
  }

  private Landmark toLandmark(Place location) {
    String name = location.getName();
    double longitude = location.getLongitude();
    double latitude = location.getLatitude();

    // Only latitude and longitude are known; altitude and both accuracies are passed as NaN.
    QualifiedCoordinates coord = new QualifiedCoordinates(latitude, longitude, Float.NaN, Float.NaN, Float.NaN);

    return new Landmark(name, null, coord, null);
  }

  private Vector toLocations(Vector landmarks) {
    Vector locations = new Vector(landmarks.size());

    for (int i = 0; i < landmarks.size(); i++) {
      locations.addElement(toLocation((Landmark) landmarks.elementAt(i)));
    }

    return locations;
  }

  private Place toLocation(Landmark landmark) {
    String name = landmark.getName();
    QualifiedCoordinates coord = landmark.getQualifiedCoordinates();
    double longitude = coord.getLongitude();
    double latitude = coord.getLatitude();

    return new Place(latitude, longitude, name);
  }

  private Vector loadLandmarks(LandmarkStore store) throws IOException {
    Vector lms = new Vector();
    // A null name filter returns every landmark in the category; a null enumeration yields an
    // empty Vector.
    Enumeration cats = store.getLandmarks("Foreca", null);

    if (cats != null) {
      while (cats.hasMoreElements()) {
        lms.addElement(cats.nextElement());
      }
    }

    return lms;
  }
}
