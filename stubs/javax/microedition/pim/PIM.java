// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
// The to-do list is kept for the run, in memory; each committed to-do is printed to standard output.
package javax.microedition.pim;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PIM {
    public static final int TODO_LIST = 3;
    public static final int READ_WRITE = 3;

    private static final Vector toDos = new Vector();

    public static PIM getInstance() {
        return new PIM() {
        };
    }

    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != TODO_LIST) {
            throw new PIMException();
        }
        return new ToDoList() {
            public ToDo createToDo() {
                return new StoredToDo();
            }

            public void removeToDo(ToDo item) throws PIMException {
                if (!toDos.removeElement(item)) {
                    throw new PIMException();
                }
            }

            public boolean isSupportedField(int field) {
                return field == ToDo.SUMMARY || field == ToDo.DUE;
            }

            public Enumeration items() {
                return ((Vector) toDos.clone()).elements();
            }

            // Closing does nothing here; the real list refuses further calls once closed.
            public void close() {
            }
        };
    }

    private static class StoredToDo implements ToDo {
        private final Hashtable fields = new Hashtable();

        public void addString(int field, int attributes, String value) {
            fields.put(new Integer(field), value);
        }

        public void addDate(int field, int attributes, long value) {
            fields.put(new Integer(field), new Date(value));
        }

        /**
         * The index is ignored and a missing field gives null here, where the real API throws
         * IndexOutOfBoundsException.
         */
        public String getString(int field, int index) {
            return (String) fields.get(new Integer(field));
        }

        public void commit() {
            if (!toDos.contains(this)) {
                toDos.addElement(this);
            }
            System.out.println("[PIM] to-do: " + fields.get(new Integer(SUMMARY)) + " due " + fields.get(new Integer(DUE)));
        }
    }
}
