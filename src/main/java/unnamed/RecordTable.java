/*
 * Stores a fixed number of records as parallel arrays that share one index, and writes or reads
 * them through data streams in one binary layout. write emits the count and then each record's
 * fields in a fixed order, and read must consume exactly that order to rebuild a table. kind and
 * flags have no getters here and travel only through write and read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RecordTable {
    private final ByteQuad[] entries;
    private final short[] minTemperature;
    private final short[] maxTemperature;
    private final short[] windSpeed;
    private final short[] windDirection;
    private final String[] name;
    private final byte[] kind;
    private final String[] text;
    private final byte[] flags;
    
    /**
     * Every array has length count; read fills each slot, while a table built directly starts with
     * null entries and strings.
     */
    public RecordTable(int count) {
        this.entries = new ByteQuad[count];
        this.minTemperature = new short[count];
        this.maxTemperature = new short[count];
        this.windSpeed = new short[count];
        this.windDirection = new short[count];
        this.name = new String[count];
        this.kind = new byte[count];
        this.text = new String[count];
        this.flags = new byte[count];
    }
    
    public int size() {
        return this.entries.length;
    }
    
    public ByteQuad getEntry(int index) {
        return this.entries[index];
    }
    
    public short getMinTemperature(int index) {
        return this.minTemperature[index];
    }
    
    public short getMaxTemperature(int index) {
        return this.maxTemperature[index];
    }

    public short getWindSpeed(int index) {
        return this.windSpeed[index];
    }
    
    public short getWindDirection(int index) {
        return this.windDirection[index];
    }
    
    public String getName(int index) {
        return this.name[index];
    }
    
    public String getText(int index) {
        return this.text[index];
    }
    
    public void write(DataOutputStream stream) throws IOException {
        // The count goes first as a 4-byte int so that read can size the arrays.
        stream.writeInt(this.entries.length);

        for (int i = 0; i < this.entries.length; i++) {
            // Each record starts with the ByteQuad's own encoding, and the field order here must
            // match read exactly.
            this.entries[i].write(stream);
            stream.writeShort(this.minTemperature[i]);
            stream.writeShort(this.maxTemperature[i]);
            stream.writeShort(this.windSpeed[i]);
            stream.writeShort(this.windDirection[i]);
			// writeUTF uses modified UTF-8 with a 2-byte length prefix, so a null string throws,
			// and so does text longer than 65535 encoded bytes.
			stream.writeUTF(this.name[i]);
			stream.writeByte(this.kind[i]);
			stream.writeUTF(this.text[i]);
			stream.writeByte(this.flags[i]);
        }
    }

    public static RecordTable read(DataInputStream stream) throws IOException {
        // A negative count throws when the arrays are allocated.
        int count = stream.readInt();
        RecordTable table = new RecordTable(count);

        for (int i = 0; i < count; i++) {
            table.entries[i] = new ByteQuad(stream);
            table.minTemperature[i] = stream.readShort();
            table.maxTemperature[i] = stream.readShort();
            table.windSpeed[i] = stream.readShort();
            table.windDirection[i] = stream.readShort();
            table.name[i] = stream.readUTF();
            table.kind[i] = stream.readByte();
            table.text[i] = stream.readUTF();
            table.flags[i] = stream.readByte();
        }

        return table;
    }
}
