// Stand-in for the JSR-179 Location API, which no registry serves: only the members the app calls.
// Landmarks and categories are kept for the run, in memory.
package javax.microedition.location;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LandmarkStore {
    private static final LandmarkStore defaultStore = new LandmarkStore();
    private final Vector landmarks = new Vector();
    private final Vector landmarkCategories = new Vector();
    private final Vector categories = new Vector();

    /**
     * Every name gives the one store here; the real API returns null for a store that does not
     * exist.
     */
    public static LandmarkStore getInstance(String storeName) {
        return defaultStore;
    }

    public synchronized void addLandmark(Landmark landmark, String category) throws IOException {
        landmarks.addElement(landmark);
        landmarkCategories.addElement(category);
    }

    public synchronized Enumeration getLandmarks(String category, String name) throws IOException {
        Vector found = new Vector();
        for (int i = 0; i < landmarks.size(); i++) {
            Landmark landmark = (Landmark) landmarks.elementAt(i);
            if ((category == null || category.equals(landmarkCategories.elementAt(i)))
                    && (name == null || name.equals(landmark.getName()))) {
                found.addElement(landmark);
            }
        }
        // No match gives an empty enumeration here; the real API gives null.
        return found.elements();
    }

    public synchronized void deleteLandmark(Landmark landmark) throws IOException, LandmarkException {
        int i = landmarks.indexOf(landmark);
        if (i < 0) {
            throw new LandmarkException();
        }
        landmarks.removeElementAt(i);
        landmarkCategories.removeElementAt(i);
    }

    public synchronized Enumeration getCategories() {
        return categories.elements();
    }

    public synchronized void addCategory(String category) throws LandmarkException, IOException {
        if (categories.contains(category)) {
            throw new LandmarkException();
        }
        categories.addElement(category);
    }
}
