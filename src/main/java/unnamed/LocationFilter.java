package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/** A record filter to find a location by its coordinates. */
public class LocationFilter implements RecordFilter {
	
	private Location2 target;

	public LocationFilter(Location2 target) {
		this.target = target;
	}

	/**
	 * Records are decoded as Location2, so the stored format must begin with the Location2 layout.
	 */
	public boolean matches(byte[] bytes) {
		try {
			return Location2.fromBytes(bytes).equals(target);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
