package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The serialized field order in write and read must stay identical, because each field is read
 * back by position.
 */
public class DataEntry {
    private ByteQuad header;
    private String name;
    private short widthCode;
    private short heightCode;
    private int flags;
    private byte kind;
    private String tag;
    private int count;
    private float weight;
    private short minLevel;
    private short maxLevel;
    private String note;

    /**
     * Instances come only from read.
     */
    private DataEntry() { }

    public ByteQuad getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public short getWidthCode() {
        return widthCode;
    }

    public short getHeightCode() {
        return heightCode;
    }

    public byte getKind() {
        return kind;
    }

    public int getCount() {
        return count;
    }

    public short getMinLevel() {
        return minLevel;
    }

    public short getMaxLevel() {
        return maxLevel;
    }

    public String getNote() {
        return note;
    }

    /**
     * writeUTF writes a two-byte length before each string.
     */
    public void write(DataOutputStream dos) throws IOException {
        header.write(dos);
        dos.writeUTF(name);
        dos.writeShort(widthCode);
        dos.writeShort(heightCode);
        dos.writeInt(flags);
        dos.writeByte(kind);
        // The tag goes through TagIo on both write and read, unlike the other strings, which use
        // writeUTF and readUTF.
        TagIo.write(dos, tag);
        dos.writeInt(count);
        dos.writeFloat(weight);
        dos.writeShort(minLevel);
        dos.writeShort(maxLevel);
        dos.writeUTF(note);
    }

    public static DataEntry read(DataInputStream dis) throws IOException {
        DataEntry de = new DataEntry();
        de.header = new ByteQuad(dis);
        de.name = dis.readUTF();
        de.widthCode = dis.readShort();
        de.heightCode = dis.readShort();
        de.flags = dis.readInt();
        de.kind = dis.readByte();
        de.tag = TagIo.read(dis);
        de.count = dis.readInt();
        de.weight = dis.readFloat();
        de.minLevel = dis.readShort();
        de.maxLevel = dis.readShort();
        de.note = dis.readUTF();
        return de;
    }
}
