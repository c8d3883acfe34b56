/*
 * Transfers two raw byte blocks, a logo and then an icon. Each block is framed as a four-byte
 * length followed by that many bytes, and readFrom consumes them in the same order that writeTo
 * produces them.
 */
package com.belrarix.foreca.shared.comms.response;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import unnamed.Packet;

public class BrandingResponse extends Packet {

    private byte[] logo;
    private byte[] icon;

    public BrandingResponse() {
        super(BrandingResponse.class);
    }

    public byte[] getLogo() {
        return logo;
    }

    public byte[] getIcon() {
        return icon;
    }

    public void readFrom(DataInputStream in) throws IOException {
        logo = readBlock(in);

        icon = readBlock(in);
    }

    /**
     * Reads exactly the declared number of bytes, at most 1024 per call, because a single read may
     * return fewer than asked. A negative length is rejected, and an early end of stream raises
     * EOFException. Length 0 gives an empty chunk, so the loop is skipped and the result is an
     * empty array.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(length, 1024)];
        int remaining = length;

        while (remaining > 0) {
            int readCount = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (readCount == -1) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, readCount);
            remaining -= readCount;
        }

        return buffer.toByteArray();
    }

    /**
     * Both arrays must be set before writing. Each length written here is the value that readBlock
     * checks on the other side.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(logo.length);
        out.write(logo);

        out.writeInt(icon.length);
        out.write(icon);
    }
}
