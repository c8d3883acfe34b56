package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.GeoLocation;
import unnamed.Packet;

/**
 * Login request with client and session parameters.
 */
public class LoginRequest extends Packet {
    
    private GeoLocation location;
    private int clientVersion;
    private int width;
    private int height;
    private int protocolVersion;
    private int buildNumber;
    private String username;
    private String token;
    private String deviceModel;
    
    /**
     * Cached so the class lookup runs only on the first construction.
     */
    public static Class loginRequestClass;

    /**
     * Default constructor.
     */
    public LoginRequest() {
        super(loginRequestClass == null ? 
            (loginRequestClass = classForName("com.belrarix.foreca.shared.comms.request.LoginRequest")) : 
            loginRequestClass);
    }

    /**
     * Set the geo-location for this login request.
     * 
     * @param location the geo-location, may be null
     */
    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    /**
     * Set the client application version.
     * 
     * @param version the client version
     */
    public void setClientVersion(int version) {
        this.clientVersion = version;
    }

    /**
     * Set the screen width.
     * 
     * @param width the width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Set the screen height.
     * 
     * @param height the height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set the username.
     * 
     * @param username the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Set the authentication token.
     * 
     * @param token the token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Set the device model.
     * 
     * @param model the device model string
     */
    public void setDeviceModel(String model) {
        this.deviceModel = model;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // Only location is optional; the three strings below must be non-null.
        if (location != null) {
            out.writeBoolean(true);
            location.writeTo(out);
        } else {
            out.writeBoolean(false);
        }
        
        out.writeInt(clientVersion);
        out.writeInt(width);
        out.writeInt(height);
        // Protocol version and build number stay zero unless their setters are called.
        out.writeInt(protocolVersion);
        out.writeInt(buildNumber);
        out.writeUTF(username);
        out.writeUTF(token);
        out.writeUTF(deviceModel);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        // A false flag leaves location with its prior value.
        if (in.readBoolean()) {
            location = GeoLocation.readFrom(in);
        }
        
        clientVersion = in.readInt();
        width = in.readInt();
        height = in.readInt();
        protocolVersion = in.readInt();
        buildNumber = in.readInt();
        username = in.readUTF();
        token = in.readUTF();
        deviceModel = in.readUTF();
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
