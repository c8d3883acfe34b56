// Stand-in for the JSR-179 Location API, which no registry serves: only the members the app calls.
// The position is a setting of the run: the system property "standin.position", "latitude,longitude".
// Without it no fix is to be had.
package javax.microedition.location;

public class LocationProvider {
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    /**
     * Ignores the timeout, which JSR-179 waits up to.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        String position = System.getProperty("standin.position");
        if (position == null) {
            throw new LocationException("No position set");
        }
        int comma = position.indexOf(',');
        return new Location(new QualifiedCoordinates(Double.parseDouble(position.substring(0, comma).trim()),
                Double.parseDouble(position.substring(comma + 1).trim()), Float.NaN, Float.NaN, Float.NaN));
    }
}
