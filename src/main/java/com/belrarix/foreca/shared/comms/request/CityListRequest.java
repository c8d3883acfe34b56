package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

/**
 * Request for a list of cities matching a name.
 */
public class CityListRequest extends Packet {
    
    private String cityName;
    private String locale;
    
    /**
     * Cached so the class lookup runs only on the first construction.
     */
    public static Class cityListRequestClass;

    /**
     * Default constructor.
     */
    public CityListRequest() {
        super(cityListRequestClass == null ? 
            (cityListRequestClass = classForName("com.belrarix.foreca.shared.comms.request.CityListRequest")) : 
            cityListRequestClass);
    }

    /**
     * Constructor with city name.
     * 
     * @param cityName the city name to search for
     */
    public CityListRequest(String cityName) {
        this();
        // Locale stays null until setLocale is called.
        this.cityName = cityName;
    }

    /**
     * Set the locale for the request.
     * 
     * @param locale the locale string
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(cityName);
        // Locale must be set first; writeUTF rejects null.
        out.writeUTF(locale);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        // Field order must match writeTo.
        cityName = in.readUTF();
        locale = in.readUTF();
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
