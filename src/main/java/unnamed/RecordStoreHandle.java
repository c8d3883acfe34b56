/*
 * Opens a named MIDP record store, creating it if absent, and wraps it in a RecordStoreWriter. Its
 * accessors turn checked record store exceptions into RuntimeException, keeping only the message.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHandle {

    private final RecordStoreWriter store;

    public RecordStoreHandle(String name)
            throws RecordStoreException {
        store = new RecordStoreWriter(RecordStore.openRecordStore(name, true));
    }

    /**
     * Closing leaves the reference in place. Later record calls on the closed store raise the
     * record store's not-open exception, which getRecordCount rethrows unchecked.
     */
    public void close() {
        try {
            store.getStore().closeRecordStore();
        } catch (RecordStoreException rse) {
            throw new RuntimeException(rse.getMessage());
        }
    }

    public int getRecordCount() {
        try {
            return getRecordStore().getNumRecords();
        } catch (RecordStoreNotOpenException rsne) {
            throw new RuntimeException(rsne.getMessage());
        }
    }

    public RecordStore getRecordStore() {
        if (store == null) {
            throw new RuntimeException("RMS not available");
        }

        return store.getStore();
    }

    public RecordStoreWriter getStore() {
        if (store == null) {
            throw new RuntimeException("RMS not available");
        }

        return store;
    }
}
