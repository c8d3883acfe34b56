package unnamed;

/**
 * An entry with an id and a display name.
 */
public class LocationEntry {
	
	/**
	 * Stored but not read by any method here.
	 */
	private final String id;
	private final String name;

	public LocationEntry(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
