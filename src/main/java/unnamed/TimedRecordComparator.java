package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordComparator;

/**
 * Orders stored records newest first by decoding both with fromBytes and comparing timestamps. For
 * 2000 against 1000 it returns PRECEDES. A record that fails to decode throws an unchecked
 * exception carrying only the message.
 */
public class TimedRecordComparator implements RecordComparator {
    public int compare(byte[] rec1, byte[] rec2) {
        try {
            TimedRecord tr1 = TimedRecord.fromBytes(rec1);
            TimedRecord tr2 = TimedRecord.fromBytes(rec2);
            if (tr1.getTimestamp() == tr2.getTimestamp()) {
                return RecordComparator.EQUIVALENT;
            } else if (tr1.getTimestamp() <= tr2.getTimestamp()) {
                return RecordComparator.FOLLOWS;
            } else {
                return RecordComparator.PRECEDES;
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage());
        }
    }
}
