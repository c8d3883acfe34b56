/*
 * Persists favourite places in a record store, one record per place, written with Place.toBytes
 * and read back with Place.fromBytes. Lookups for a single place go through a LocationFilter, so
 * contains, add and remove agree on what counts as the same place. Each enumeration is destroyed
 * in a finally block. Record-store and IO failures are rethrown as RuntimeException carrying only
 * the original message.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Favourites kept in the record store "Favourites", one serialized Place per record.
 * Record-store and IO errors become RuntimeExceptions.
 */
public class FavouritesStore extends RecordStoreHandle implements FavouritePlaces {

  public FavouritesStore() throws RecordStoreException {
    super("Favourites");
  }

  public int size() {
    RecordEnumeration enumeration = null;
    try {
      // No filter or comparator is passed, so every record is counted.
      enumeration = getRecordStore().enumerateRecords(null, null, false);
      return enumeration.numRecords();
    } catch (RecordStoreException e) {
      throw new RuntimeException(e.getMessage());
    } finally {
      if (enumeration != null) enumeration.destroy();
    }
  }

  public Vector getItems() {
    RecordEnumeration enumeration = null;
    try {
      enumeration = getRecordStore().enumerateRecords(null, null, false);
      Vector list = new Vector(enumeration.numRecords());
      while (enumeration.hasNextElement()) {
        list.addElement(Place.fromBytes(enumeration.nextRecord()));
      }
      return list;
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    } catch (RecordStoreException e) {
      throw new RuntimeException(e.getMessage());
    } finally {
      if (enumeration != null) enumeration.destroy();
    }
  }

  public void add(Place location) {
    try {
      // If contains already reports the place, nothing is written, so the store never holds two
      // records the filter treats as equal.
      if (!contains(location)) {
        getStore().addRecord(location.toBytes());
      }
    } catch (RecordStoreException e) {
      throw new RuntimeException(e.getMessage());
    } catch (IOException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  public void remove(Place location) {
    RecordEnumeration enumeration = null;
    try {
      LocationFilter filter = new LocationFilter(location);
      enumeration = getRecordStore()
        .enumerateRecords(filter, null, false);
      // Only the first matching record is deleted; a place with no match leaves the store
      // unchanged.
      if (enumeration.hasNextElement()) {
        int id = enumeration.nextRecordId();
        getRecordStore().deleteRecord(id);
      }
    } catch (RecordStoreException e) {
      throw new RuntimeException(e.getMessage());
    } finally {
      if (enumeration != null) enumeration.destroy();
    }
  }

  public boolean contains(Place location) {
    RecordEnumeration enumeration = null;
    try{
      LocationFilter filter = new LocationFilter(location);
      enumeration = getRecordStore().enumerateRecords(filter, null, false);
      // True as soon as any record passes the filter.
      return enumeration.hasNextElement();
    } catch (RecordStoreException e) {
      throw new RuntimeException(e.getMessage());
    } finally {
      if (enumeration != null) enumeration.destroy();
    }
  }
}
