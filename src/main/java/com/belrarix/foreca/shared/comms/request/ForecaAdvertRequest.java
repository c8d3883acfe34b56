package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;
import unnamed.StringList;

/**
 * Advertisement request with size and metadata.
 */
public class ForecaAdvertRequest extends Packet {
    
    private int width;
    private int height;
    private boolean fullScreen;
    private StringList banner;
    private String deviceId;
    private String sessionId;
    private int slot;
    private boolean enabled;
    
    /**
     * Cached so the class lookup runs only on the first construction.
     */
    public static Class forecaAdvertRequestClass;

    /**
     * Default constructor.
     */
    public ForecaAdvertRequest() {
        super(forecaAdvertRequestClass == null ? 
            (forecaAdvertRequestClass = classForName("com.belrarix.foreca.shared.comms.request.ForecaAdvertRequest")) : 
            forecaAdvertRequestClass);
    }

    /**
     * Full constructor.
     * 
     * @param width the advertisement width
     * @param height the advertisement height
     * @param fullScreen whether this is full-screen mode
     * @param banner optional banner data
     * @param deviceId the device identifier
     * @param sessionId the session identifier
     * @param slot the advertisement slot
     * @param enabled whether advertisements are enabled
     */
    public ForecaAdvertRequest(int width, int height, boolean fullScreen, StringList banner,
                                String deviceId, String sessionId, int slot, boolean enabled) {
        this();
        this.width = width;
        this.height = height;
        this.fullScreen = fullScreen;
        this.banner = banner;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.slot = slot;
        this.enabled = enabled;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(width);
        out.writeInt(height);
        out.writeBoolean(fullScreen);
        
        if (banner != null) {
            out.writeBoolean(true);
            // Banner bytes follow the flag unprefixed; readFrom relies on StringList reading its
            // own extent.
            out.write(banner.toBytes());
        } else {
            out.writeBoolean(false);
        }
        
        // deviceId and sessionId must be non-null for writeUTF.
        out.writeUTF(deviceId);
        out.writeUTF(sessionId);
        out.writeInt(slot);
        out.writeBoolean(enabled);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        width = in.readInt();
        height = in.readInt();
        fullScreen = in.readBoolean();
        
        // A false flag leaves banner with its prior value.
        if (in.readBoolean()) {
            banner = new StringList(in);
        }
        
        deviceId = in.readUTF();
        sessionId = in.readUTF();
        slot = in.readInt();
        enabled = in.readBoolean();
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
