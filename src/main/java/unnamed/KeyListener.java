package unnamed;

public interface KeyListener {

	/**
	 * cmdType identifies which component or button sent the event.
	 */
	boolean handleKey(int k, int ga, int cmdType);

}
