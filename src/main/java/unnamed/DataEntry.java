/*
 * Holds one weather reading and moves it to and from a fixed binary layout. read mirrors write
 * field for field, so a change to the order or width of any field in one must be made in the
 * other, or every later field is misread. The private constructor means entries are built only by
 * read. flags, placeName and weight are stored but have no getters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataEntry {
    private ByteQuad header;
    private String name;
    private short windDirection;
    private short feelsLike;
    private int flags;
    private byte humidity;
    private String placeName;
    private int visibility;
    private float weight;
    private short windSpeed;
    private short temperature;
    private String iconId;

    private DataEntry() { }

    public ByteQuad getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public short getWindDirection() {
        return windDirection;
    }

    public short getFeelsLike() {
        return feelsLike;
    }

    public byte getHumidity() {
        return humidity;
    }

    public int getVisibility() {
        return visibility;
    }

    public short getWindSpeed() {
        return windSpeed;
    }

    public short getTemperature() {
        return temperature;
    }

    public String getIconId() {
        return iconId;
    }

    /**
     * The fields written are the header, then name, then 2 + 2 + 4 + 1 bytes, the place name, then
     * 4 + 4 + 2 + 2 bytes, then iconId. name and iconId must be non-null for writeUTF, and each
     * must encode to at most 65535 bytes.
     */
    public void write(DataOutputStream dos) throws IOException {
        header.write(dos);
        dos.writeUTF(name);
        dos.writeShort(windDirection);
        dos.writeShort(feelsLike);
        dos.writeInt(flags);
        dos.writeByte(humidity);
        // The place name goes through TagIo on both write and read, unlike the other strings, which
        // use writeUTF and readUTF.
        TagIo.write(dos, placeName);
        dos.writeInt(visibility);
        dos.writeFloat(weight);
        dos.writeShort(windSpeed);
        dos.writeShort(temperature);
        dos.writeUTF(iconId);
    }

    /**
     * A stream that ends part-way through the fields throws an IOException, and no partial entry
     * is returned.
     */
    public static DataEntry read(DataInputStream dis) throws IOException {
        DataEntry de = new DataEntry();
        de.header = new ByteQuad(dis);
        de.name = dis.readUTF();
        de.windDirection = dis.readShort();
        de.feelsLike = dis.readShort();
        de.flags = dis.readInt();
        de.humidity = dis.readByte();
        de.placeName = TagIo.read(dis);
        de.visibility = dis.readInt();
        de.weight = dis.readFloat();
        de.windSpeed = dis.readShort();
        de.temperature = dis.readShort();
        de.iconId = dis.readUTF();
        return de;
    }
}
