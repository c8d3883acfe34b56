// Stand-in for the JSR-179 Location API, which no registry serves: only the members the app calls.
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
