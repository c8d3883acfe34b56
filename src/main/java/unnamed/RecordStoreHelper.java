package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base of the small record stores: records are addressed by id, and writing an id that does not
 * exist yet pads the store with empty records up to it.
 */
public class RecordStoreHelper {

    private final RecordStoreWriter store;

    /**
     * Opens the store by name, creating it if it does not exist. The second argument is not used.
     */
    protected RecordStoreHelper(String name, int version) throws RecordStoreException {
        store = new RecordStoreWriter(RecordStore.openRecordStore(name, true));
    }

    /**
     * Null for an empty record; InvalidRecordIDException when the record is absent.
     */
    public byte[] readBytes(int id) throws RecordStoreException {
        return store.getStore().getRecord(id);
    }

    public void writeBytes(int id, byte[] data) throws RecordStoreException {
        store.writeRecord(id, data);
    }

    /**
     * 0 for an empty record; InvalidRecordIDException when the record is absent.
     */
    public byte readByte(int id) throws RecordStoreException {
        byte[] data = readBytes(id);
        // An empty record and a record holding one zero byte both read as 0.
        if (data == null || data.length == 0) {
            return 0;
        }
        return data[0];
    }

    public void writeByte(int id, byte value) {
        try {
            writeBytes(id, new byte[] { value });
        } catch (RecordStoreException rse) {
            // Wrapped so callers need not declare RecordStoreException; only the message of the
            // cause is kept.
            throw new RuntimeException(rse.getMessage());
        }
    }

    /**
     * Null when the record was never written or is empty.
     */
    public String readString(int id) throws RecordStoreException {
        byte[] data;
        try {
            data = readBytes(id);
        } catch (InvalidRecordIDException irie) {
            return null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // The record holds a two-byte length followed by modified UTF-8 text, as writeString
            // stores it.
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage());
        }
    }

    public void writeString(int id, String s) throws RecordStoreException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes;
            // that reaches the caller as a RuntimeException.
            new DataOutputStream(buffer).writeUTF(s);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage());
        }
        writeBytes(id, buffer.toByteArray());
    }

    /**
     * Close failures become unchecked exceptions.
     */
    public void closeRecordStore() {
        try {
            store.getStore().closeRecordStore();
        } catch (RecordStoreException rse) {
            throw new RuntimeException(rse.getMessage());
        }
    }
}
