/*
 * Callback that receives a selected index and a refresh request.
 */
package unnamed;

public interface SelectionHandler
{

    public void select(int index);

    public void refresh();
}
