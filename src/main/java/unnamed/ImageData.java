/*
 * Holds one image's bytes and two int fields. On the wire it is packed as a long, the key int, the
 * type int, a length and the raw bytes. The byte getters slice single bytes out of the two ints,
 * and getColor combines four of those bytes into a ByteQuad.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ImageData {

    private byte[] data;
    private int typeInfo;
    private int keyValue;

    public byte[] getData() {
        return data;
    }

    /**
     * The order is key low byte, key high byte, type bits 16 to 23, then type bits 8 to 15.
     * keyValue 0x1234 and typeInfo 0x00ABCD00 give 0x34, 0x12, 0xAB and 0xCD as signed bytes, so
     * 0xAB arrives as -85.
     */
    public ByteQuad getColor() {
        return new ByteQuad(getKeyLow(), getKeyHigh(), getTypeHigh(), getTypeMid());
    }

    public byte getKeyHigh() {
        return (byte) ((keyValue >> 8) & 0xFF);
    }

    public byte getKeyLow() {
        return (byte) (keyValue & 0xFF);
    }

    public byte getTypeHigh() {
        return (byte) ((typeInfo >> 16) & 0xFF);
    }

    public byte getTypeMid() {
        return (byte) ((typeInfo >> 8) & 0xFF);
    }

    public void writeTo(DataOutputStream out)
            throws IOException {
        // The leading long is always written as 1, whatever the content.
        out.writeLong(1);
        out.writeInt(keyValue);
        out.writeInt(typeInfo);
        out.writeInt(data.length);
        out.write(data, 0, data.length);
    }

    public static ImageData readFrom(DataInputStream in)
            throws IOException {
        in.readLong(); // leading long field, value unused

        ImageData image = new ImageData();
        image.keyValue = in.readInt();
        image.typeInfo = in.readInt();

        int size = in.readInt();
        image.data = readBytes(in, size);

        return image;
    }

    private static byte[] readBytes(InputStream in, int size)
            throws IOException {
        // read size bytes, growing the buffer as data arrives

        if (size < 0) {
            throw new IOException("Invalid size: " + size);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The chunk is capped at 1024 bytes, so a large declared size allocates nothing upfront,
        // and the output buffer grows only as bytes arrive. A size of 0 gives an empty chunk and
        // skips the loop.
        byte[] chunk = new byte[Math.min(size, 1024)];
        int remaining = size;

        while (remaining > 0) {
            // A read may return fewer bytes than requested, so the loop runs until remaining
            // reaches zero. A -1 before that point means the stream ended early.
            int readCount = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (readCount == -1) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, readCount);
            remaining -= readCount;
        }

        return buffer.toByteArray();
    }
}
