package unnamed;

/** A group identified by an id, tracking the total data length of its entries. */
public class LocationGroup {

	private int groupId;
	private ImageData[] channels;
	private int totalCount;
	
	/**
	 * totalCount sums the data lengths of all channels once; later changes to the array are not
	 * reflected.
	 */
	public LocationGroup(int groupId, ImageData[] channels) {
		this.groupId = groupId;
		this.channels = channels;
		for (int i = 0; i < channels.length; i++) {
			totalCount += channels[i].getData().length;
		}
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	public ImageData[] getChannels() {
		return channels;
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
		final LocationGroup other = (LocationGroup) obj;
		if (groupId != other.groupId)
			return false;
		return true;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
}
