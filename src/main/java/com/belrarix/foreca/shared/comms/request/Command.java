/*
 * Packet holding a single command code byte. writeTo and readFrom each move just that one byte, so
 * the whole wire form is one byte long.
 */
package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

/**
 * Simple command request with a byte command code.
 */
public class Command extends Packet {
    
    private byte code;
    
    public static Class commandClass;

    /**
     * Default constructor.
     */
    public Command() {
        // The static field is filled on the first construction, so later instances skip the
        // Class.forName lookup.
        super(commandClass == null ? 
            (commandClass = classForName("com.belrarix.foreca.shared.comms.request.Command")) : 
            commandClass);
    }

    /**
     * Constructor with command code.
     * 
     * @param code the command code
     */
    public Command(byte code) {
        this();
        this.code = code;
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        code = in.readByte();
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(code);
    }

    /**
     * A failed lookup becomes NoClassDefFoundError, an unchecked error that needs no throws
     * clause.
     */
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
