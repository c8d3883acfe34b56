// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
package javax.microedition.pim;

public interface ToDoList extends PIMList {
    ToDo createToDo();

    void removeToDo(ToDo item) throws PIMException;
}
