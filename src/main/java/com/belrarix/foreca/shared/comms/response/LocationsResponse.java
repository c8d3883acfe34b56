/*
 * Sends a list of places as an int count followed by each GeoLocation's encoding, and rebuilds the
 * array when reading.
 */
package com.belrarix.foreca.shared.comms.response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.GeoLocation;
import unnamed.Packet;

public class LocationsResponse extends Packet {

    private GeoLocation[] locations;

    public LocationsResponse() {
        super(LocationsResponse.class);
    }

    public GeoLocation[] getLocations() {
        return locations;
    }

    /**
     * The count is checked before any element is consumed. Zero yields an empty, non-null array,
     * and the Vector is only a staging list before the copy.
     */
    public void readFrom(DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("Invalid count: " + count);
        }

        Vector list = new Vector();

        for (int i = 0; i < count; i++) {
            list.addElement(GeoLocation.readFrom(in));
        }

        locations = new GeoLocation[list.size()];
        list.copyInto(locations);
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(locations.length);

        for (int i = 0; i < locations.length; i++) {
            locations[i].writeTo(out);
        }
    }
}
