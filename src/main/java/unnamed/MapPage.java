package unnamed;

/** The images of one map page, kept under its page state, with their total size in bytes. */
public class MapPage {

	private int groupId;
	private ImageData[] images;
	private int totalBytes;
	
	/**
	 * totalBytes sums the data lengths of all images once; later changes to the array are not
	 * reflected.
	 */
	public MapPage(int groupId, ImageData[] images) {
		this.groupId = groupId;
		this.images = images;
		for (int i = 0; i < images.length; i++) {
			// An empty array gives 0 bytes. A null image or null data throws NullPointerException
			// here.
			totalBytes += images[i].getData().length;
		}
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	/**
	 * This returns the stored array itself, not a copy.
	 */
	public ImageData[] getImages() {
		return images;
	}
	
	/**
	 * Equality uses groupId only; hashCode is not overridden.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MapPage other = (MapPage) obj;
		if (groupId != other.groupId)
			return false;
		return true;
	}
	
	public int getTotalBytes() {
		return totalBytes;
	}
	
}
