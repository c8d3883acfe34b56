// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    void addString(int field, int attributes, String value);

    void addDate(int field, int attributes, long value);

    void commit() throws PIMException;

    String getString(int field, int index);
}
