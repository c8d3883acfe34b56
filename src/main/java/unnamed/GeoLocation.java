/*
 * Holds a latitude, longitude and name, and writes or reads them as two doubles followed by a UTF
 * string, always in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GeoLocation {

    private double latitude;
    private double longitude;
    public String name;

    public GeoLocation(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares coordinates only, so places with different names are equal. Because it uses == on
     * doubles, 0.0 equals -0.0 and a NaN coordinate matches only through the identity check.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof GeoLocation)) {
            return false;
        }

        GeoLocation loc = (GeoLocation) other;
        return this.latitude == loc.latitude && this.longitude == loc.longitude;
    }

    public void writeTo(DataOutputStream out)
            throws IOException {
        out.writeDouble(getLatitude());
        out.writeDouble(getLongitude());
        // name must be non-null, and its modified UTF-8 form must fit in 65535 bytes, or writeUTF
        // throws.
        out.writeUTF(name);
    }

    public static GeoLocation readFrom(DataInputStream in)
            throws IOException {
        double lat = in.readDouble();
        double lon = in.readDouble();
        String name = in.readUTF();

        return new GeoLocation(lat, lon, name);
    }
}
