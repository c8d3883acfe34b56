package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Common base of every object sent in an item list. The class identity is already written by
 * PersistedItem, so write and read add no header of their own: a packet nested inside another one
 * is written with writeTo and reads back the same way as a top-level one.
 */
public abstract class Packet implements Persistable {

    /**
     * The subclass's own class; kept here and never written to the stream.
     */
    private final Class type;

    protected Packet(Class type) {
        this.type = type;
    }

    /**
     * Packets add no framing here. A subclass's writeTo and readFrom must handle the same fields
     * in the same order, or every later value in the stream is misread.
     */
    public void write(DataOutputStream out) throws IOException {
        writeTo(out);
    }

    public void read(DataInputStream in) throws IOException {
        readFrom(in);
    }

    public abstract void writeTo(DataOutputStream out) throws IOException;

    public abstract void readFrom(DataInputStream in) throws IOException;
}
