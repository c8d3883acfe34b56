/*
 * Keeps recently used places as TimedRecord byte records in the record store named "Recent". Reads
 * enumerate with TimedRecordComparator ordering. saveRecent updates the timestamp of an existing
 * record with the same coordinates, or appends a new one. IO and record-store failures are
 * rethrown as RuntimeException carrying only the message.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public class RecentStore extends RecordStoreHandle {
	
	public RecentStore() throws RecordStoreException {
		super("Recent");
	}
	
	public Place getFirstRecent() {
		try {
			TimedRecordComparator c = new TimedRecordComparator();
			// Returns the first record in comparator order, or null when the store is empty.
			RecordEnumeration e = getRecordStore().enumerateRecords(null, c, false);
			if (e.hasNextElement()) {
				return TimedRecord.fromBytes(e.nextRecord());
			} else {
				return null;
			}
			
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public void saveRecent(TimedRecord record) {
		try {
			// LocationFilter decodes each record as a Place, so matching is by coordinates only,
			// and a stored record with a different name still matches.
			LocationFilter filter = new LocationFilter(record);
			RecordEnumeration e = getRecordStore().enumerateRecords(filter, null, false);
			
			if (e.hasNextElement()) {
				// Only the first match is updated. The stored record keeps its own name and
				// fields, and only its timestamp is replaced with the current time.
				int i = e.nextRecordId();
				TimedRecord r = TimedRecord.fromBytes(getRecordStore().getRecord(i));
				r.setTimestamp(System.currentTimeMillis());
				getStore().writeRecord(i, r.toBytes());
			} else {
				getStore().addRecord(record.toBytes());
			}
				
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public Vector getAllRecent() {
		try {
			TimedRecordComparator c = new TimedRecordComparator();
			RecordEnumeration e = getRecordStore().enumerateRecords(null, c, false);
			// The Vector is sized to the record count up front, and elements are appended in
			// comparator order.
			Vector v = new Vector(e.numRecords());
			while (e.hasNextElement()) {
				v.addElement(TimedRecord.fromBytes(e.nextRecord()));
			}
			return v;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RecordStoreException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
