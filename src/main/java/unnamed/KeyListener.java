package unnamed;

/**
 * Implementations return true when they consumed the event, as PickListScreen does.
 */
public interface KeyListener {

	/**
	 * sourceId identifies which component or button sent the event.
	 */
	boolean handleKey(int keyCode, int gameAction, int sourceId);

}
