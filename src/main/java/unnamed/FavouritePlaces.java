package unnamed;

import java.util.Vector;

/**
 * A stored list of places that places are added to and removed from.
 */
public interface FavouritePlaces
{

    /**
     * Place equality compares coordinates only, so two places with different names can count as
     * duplicates.
     */
    public void add(Place place);

    public void remove(Place place);

    public int size();

    public Vector getItems();

    public void close();
}
