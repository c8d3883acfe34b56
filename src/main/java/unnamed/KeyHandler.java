package unnamed;

/**
* Interface for objects that handle key presses.
*
*/
public interface KeyHandler {

     /**
     * Process a key event.
     * @return true if the key was handled.
     */
     public boolean handleKey (int sourceKey, int gameAction);

}
