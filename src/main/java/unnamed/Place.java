/*
 * Value holding a latitude, a longitude and a mutable name, with binary serialisation as two
 * doubles followed by a modified-UTF name. toBytes and fromBytes wrap write and read over byte
 * arrays, and this is the layout that record filters decode. Equality compares coordinates only.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A named geographical location. */
public class Place {

	private double latitude;
	private double longitude;
	private String name;

	public Place(Place copy) {
		this.latitude = copy.latitude;
		this.longitude = copy.longitude;
		this.name = copy.name;
	}
	
	public Place(GeoLocation location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		name = location.getName();
	}
	
	public Place(double latitude, double longitude, String name) {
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
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name is ignored, so two places with identical coordinates but different names are equal.
	 * Coordinates compare with ==, so 0.0 equals -0.0, and a NaN coordinate only matches the same
	 * instance.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof Place) {
			Place other = (Place) obj;
			return (latitude == other.latitude) && (longitude == other.longitude);
		} else {
			return false;
		}
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(new DataOutputStream(out));
		return out.toByteArray();
	}
	
	public static Place fromBytes(byte[] bytes) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		return read(new DataInputStream(in));
	}

	/**
	 * Writes 8 + 8 bytes of doubles, then a 2-byte length and the name's bytes; for example, the
	 * name "Rome" gives 16 + 2 + 4 = 22 bytes.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeDouble(getLatitude());
		out.writeDouble(getLongitude());
		out.writeUTF(name);
	}
	
	/**
	 * Reads exactly the layout write produces and leaves any trailing bytes unread, so longer
	 * records that begin with this layout still decode.
	 */
	public static Place read(DataInputStream in) throws IOException {
		double lat = in.readDouble();
		double lon = in.readDouble();
		String name = in.readUTF();
		return new Place(lat, lon, name);
	}

}
