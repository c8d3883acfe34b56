package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreWriter {
	private RecordStore store;

	public RecordStoreWriter(RecordStore store) {
		this.store = store;
	}

	public RecordStore getStore() {
		return store;
	}

	/**
	 * The whole array is stored; data must not be null.
	 */
	public void addRecord(byte[] data) throws RecordStoreException {
		store.addRecord(data, 0, data.length);
	}

    /**
     * Writes the record with the given id. If that id does not exist yet,
     * empty records are added up to it and the data is added as a new record.
     *
     * @param recordId the id of the record you want to write
     * @param data the data for the record you want to write
     * @throws RecordStoreException if the record store reports an error.
     */
    public void writeRecord(int recordId, byte[] data) throws RecordStoreException {
        // When setRecord rejects the id, the store is padded with empty records up to recordId, so
        // the new data lands on that id. Ids below the next free id cannot be reached this way, so
        // they fail with a RuntimeException instead. For example, with next id 4 and a target of
        // 6, ids 4 and 5 are added empty and the data becomes record 6.
        try {
            store.setRecord(recordId, data, 0, data.length);
        } catch (InvalidRecordIDException ex) {
            int nextIndex = store.getNextRecordID();

            if (recordId < nextIndex) {
                throw new RuntimeException("Can add record: " + " " + recordId + "<" + nextIndex);
            } else {
                for (int i = nextIndex; i < recordId; i++) {
                    store.addRecord(null, 0, 0);
                }

                store.addRecord(data, 0, data.length);
            }
        }
	}
}
