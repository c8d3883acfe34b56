// Stand-in for the JSR-75 PIM API, which no registry serves: only the members the app calls.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    boolean isSupportedField(int field);

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
