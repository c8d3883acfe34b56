package unnamed;

import java.util.Vector;

/**
 * Source of a list of items that notifies registered Place listeners of changes.
 */
public interface ChangeSource
{

    public void addListener(Place listener);

    public void removeListener(Place listener);

    public int size();

    public Vector getItems();

    public void close();
}
