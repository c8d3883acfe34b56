package unnamed;

import java.util.Vector;

/**
 * Source of a list of items that notifies registered Location2 listeners of changes.
 */
public interface ChangeSource
{

    public void addListener(Location2 listener);

    public void removeListener(Location2 listener);

    public int size();

    public Vector getItems();

    public void close();
}
