// Stand-in for the JSR-179 Location API, which no registry serves: only the members the app calls.
package javax.microedition.location;

public class Landmark {
    private final String name;
    private final QualifiedCoordinates coordinates;

    /**
     * Drops description and address; JSR-179 keeps both.
     */
    public Landmark(String name, String description, QualifiedCoordinates coordinates, AddressInfo addressInfo) {
        this.name = name;
        this.coordinates = coordinates;
    }

    public String getName() {
        return name;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
