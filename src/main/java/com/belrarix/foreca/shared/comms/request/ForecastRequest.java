package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.GeoLocation;
import unnamed.Packet;

/**
 * Forecast request with location and format parameters.
 */
public class ForecastRequest extends Packet {
    
    private GeoLocation location;
    private int days;
    private int width;
    private int height;
    private String language;
    
    /**
     * Cached so the class lookup runs only on the first construction.
     */
    public static Class forecastRequestClass;

    /**
     * Default constructor.
     */
    public ForecastRequest() {
        super(forecastRequestClass == null ? 
            (forecastRequestClass = classForName("com.belrarix.foreca.shared.comms.request.ForecastRequest")) : 
            forecastRequestClass);
    }

    /**
     * Set the location for the forecast.
     * 
     * @param location the geo-location
     */
    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    /**
     * Set the number of days to include in the forecast.
     * 
     * @param days number of days
     */
    public void setDays(int days) {
        this.days = days;
    }

    /**
     * Set the width of the forecast image.
     * 
     * @param width the width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Set the height of the forecast image.
     * 
     * @param height the height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // Location is written without a presence flag, so it must be set before writing.
        location.writeTo(out);
        out.writeInt(days);
        out.writeInt(width);
        out.writeInt(height);
        // Language must be set before writing; writeUTF rejects null.
        out.writeUTF(language);
    }

    /**
     * Field order must match writeTo exactly.
     */
    @Override
    public void readFrom(DataInputStream in) throws IOException {
        location = GeoLocation.readFrom(in);
        days = in.readInt();
        width = in.readInt();
        height = in.readInt();
        language = in.readUTF();
    }

    /**
     * Set the language for the forecast.
     * 
     * @param language the language code
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
