/*
 * Carries an application's name, version and platform strings to the server as a Packet. writeTo
 * emits the three strings with writeUTF and readFrom reads them back in the same order, so the two
 * methods must be changed together.
 */
package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

/**
 * Application information sent to the server.
 */
public class AppInfo extends Packet {
    
    private String appName;
    private String appVersion;
    private String appPlatform;
    
    public static Class appInfoClass;

    /**
     * Default constructor.
     */
    public AppInfo() {
        // The class object is looked up by name only on the first construction and kept in the
        // static field; later instances reuse it.
        super(appInfoClass == null ? 
            (appInfoClass = classForName("com.belrarix.foreca.shared.comms.request.AppInfo")) : 
            appInfoClass);
    }

    /**
     * Full constructor.
     * 
     * @param name the application name
     * @param version the application version
     * @param platform the client platform
     */
    public AppInfo(String name, String version, String platform) {
        // this() runs first so the superclass gets its class object before the fields are filled.
        this();
        this.appName = name;
        this.appVersion = version;
        this.appPlatform = platform;
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        appName = in.readUTF();
        appVersion = in.readUTF();
        appPlatform = in.readUTF();
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // writeUTF throws NullPointerException on a null string, so an instance built with the
        // no-argument constructor must be filled before it is written.
        out.writeUTF(appName);
        out.writeUTF(appVersion);
        out.writeUTF(appPlatform);
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
