/*
 * Packet that carries a block of log bytes together with device and session strings. The wire form
 * is a 4-byte length, the raw bytes, then two UTF strings, and readFrom reads them back in the
 * same order that writeTo writes them.
 */
package com.belrarix.foreca.shared.comms.request;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import unnamed.Packet;

/**
 * Click log sent to the server.
 */
public class ClickLogRequest extends Packet {
    
    private byte[] logData;
    private String deviceId;
    private String sessionId;
    
    public static Class clickLogRequestClass;

    /**
     * Default constructor.
     */
    public ClickLogRequest() {
        super(clickLogRequestClass == null ? 
            (clickLogRequestClass = classForName("com.belrarix.foreca.shared.comms.request.ClickLogRequest")) : 
            clickLogRequestClass);
    }

    /**
     * Full constructor.
     * 
     * @param logData the log data
     * @param deviceId the device identifier
     * @param sessionId the session identifier
     */
    public ClickLogRequest(byte[] logData, String deviceId, String sessionId) {
        this();
        this.logData = logData;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // The length prefix tells readFrom how many raw bytes to take before the strings begin.
        out.writeInt(logData.length);
        out.write(logData);
        out.writeUTF(deviceId);
        out.writeUTF(sessionId);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        logData = readBytes(in, in.readInt());
        deviceId = in.readUTF();
        sessionId = in.readUTF();
    }

    /**
     * Reads exactly length bytes in chunks of at most 4096, so a large declared length is not
     * allocated in one piece up front; for example, 10000 is read as 4096, 4096 and 1808 when each
     * read fills its request. A length of zero returns an empty array without reading.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop continues until remaining
            // reaches zero.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                // A stream that ends early raises EOFException instead of yielding a short array.
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the constructor can
     * call this inside super(...) without a throws clause.
     */
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
