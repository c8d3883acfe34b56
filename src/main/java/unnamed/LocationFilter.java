package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/** A record filter to find a location by its coordinates. */
public class LocationFilter implements RecordFilter {
	
	private Place target;

	public LocationFilter(Place target) {
		this.target = target;
	}

	/**
	 * Records are decoded as Place, so the stored format must begin with the Place layout.
	 */
	public boolean matches(byte[] bytes) {
		try {
			return Place.fromBytes(bytes).equals(target);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

}
