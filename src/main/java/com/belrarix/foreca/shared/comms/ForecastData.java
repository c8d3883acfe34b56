package com.belrarix.foreca.shared.comms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import unnamed.Packet;
import unnamed.RecordTable;
import unnamed.DataEntry;

/**
 * Forecast data packet.
 */
public class ForecastData extends Packet {
    
    /** Location entry for the forecast, may be null */
    private DataEntry location;
    
    /** Raw forecast data */
    private byte[] payload;
    
    /** Forecast details table */
    private RecordTable details;
    
    /** Bitfield of flags */
    private int flags;
    
    /**
     * Cached on first construction so Class.forName runs once per class.
     */
    public static Class forecastDataClass;

    /**
     * Default constructor.
     */
    public ForecastData() {
        super(forecastDataClass == null ? 
            (forecastDataClass = classForName("com.belrarix.foreca.shared.comms.ForecastData")) : 
            forecastDataClass);
    }

    /**
     * @return the location entry for this forecast
     */
    public DataEntry getLocation() {
        return location;
    }

    /**
     * @return the raw forecast data
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * @return the forecast details table
     */
    public RecordTable getDetails() {
        return details;
    }

    /**
     * Check if a specific flag is set.
     * 
     * @param flagBit the bit position to check (0-31)
     * @return true if the flag is set
     */
    public boolean hasFlag(int flagBit) {
        // Bit positions above 31 wrap because int shifts use only the low five bits, so 32 tests
        // bit 0.
        return (flags & (1 << flagBit)) != 0;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // A leading boolean marks whether a location follows; readFrom expects the same order.
        if (location != null) {
            out.writeBoolean(true);
            location.write(out);
        } else {
            out.writeBoolean(false);
        }
        
        // Length-prefixed so the reader knows how many bytes follow; payload must not be null.
        out.writeInt(payload.length);
        out.write(payload);
        details.write(out);
        out.writeInt(flags);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        // When the flag is false location keeps its previous value.
        if (in.readBoolean()) {
            location = DataEntry.read(in);
        }
        
        payload = readBytes(in, in.readInt());
        
        details = RecordTable.read(in);
        flags = in.readInt();
    }

    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // Reads in pieces of at most 4096 bytes so a large declared length does not allocate it
        // all at once.
        int chunkSize = Math.min(length, 4096);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked, hence the loop.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an error, as in the other packet classes.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
