/*
 * A Place stamped with a time in milliseconds, which the one-argument constructor sets to the
 * current time. toBytes and fromBytes wrap write and read around byte arrays, and the comparator
 * in this package uses them to order stored records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The serialized form is the Place fields followed by an 8-byte timestamp, and read must read
 * them in the same order that write writes them.
 */
public class TimedRecord extends Place {
    private long timestamp;

    public TimedRecord(Place location, long timestamp) {
        super(location);
        this.timestamp = timestamp;
    }

    public TimedRecord(Place location) {
        this(location, System.currentTimeMillis());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The result is the Place bytes followed by 8 more bytes for the timestamp.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        write(new DataOutputStream(baos));
        return baos.toByteArray();
    }

    public static TimedRecord fromBytes(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return read(new DataInputStream(bais));
    }

    public void write(DataOutputStream dos) throws IOException {
        super.write(dos);
        dos.writeLong(timestamp);
    }

    /**
     * Declared static, so it hides Place.read rather than overriding it; fromBytes reaches this
     * version because it calls it directly.
     */
    public static TimedRecord read(DataInputStream dis) throws IOException {
        Place place = Place.read(dis);
        long timestamp = dis.readLong();
        return new TimedRecord(place, timestamp);
    }
}
