/*
 * Caches one byte per forecast type in a static array that is loaded from record 1 of a record
 * store and written back whole. init must run first: it loads the record, falls back to seven zero
 * bytes when none exists, and saves so that the record exists afterwards. setType and getType only
 * touch the cache, and a change persists once saveRecords runs.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

/**
* Keeps a byte setting per forecast type in the "forecasttypes" record store.
*
*/
public class ForecastTypeStore extends RecordStoreHelper {


	private static byte [] records;


	private ForecastTypeStore() throws RecordStoreException {
		super ("forecasttypes", 1);
		try {
			// Loads only while the cache is empty, so a value changed in memory is not overwritten
			// by a later open. A missing record leaves the cache null.
			if (records == null) records = readBytes (1);
		} catch (InvalidRecordIDException ex) {
		}
	}


	public static void init() {
		try {

			new ForecastTypeStore().closeRecordStore();
			if (records == null) {
				records = new byte [7];
				for (int i=0 ; i<7 ; i++) records[i] = 0;
			}
			
			saveRecords();
			
		} catch (RecordStoreException ex) {
			throw new RuntimeException (ex.getMessage());
		}
	}


	public static void saveRecords() {


		ForecastTypeStore store = null;
		try {

			store = new ForecastTypeStore();
			store.writeBytes (1, records);

		} catch (RecordStoreException ex) {
			throw new RuntimeException(ex.getMessage());
		} finally {
			// Closing in finally releases the store even when the write throws.
			if (store != null) store.closeRecordStore();
			store = null;
		}
	}


	public static void setType(byte aWeatherType, byte aType) {
		records[aWeatherType] = aType;
	}


	public static byte getType(byte aWeatherType) {
		return records[aWeatherType];
	}
}
