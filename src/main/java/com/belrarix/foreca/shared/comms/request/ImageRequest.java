package com.belrarix.foreca.shared.comms.request;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.GeoLocation;
import unnamed.Packet;

/**
 * Image request for a location.
 */
public class ImageRequest extends Packet {
    
    private GeoLocation location;
    private int height;
    private int width;
    private int imageId;
    private boolean highDensity;
    private int days;
    
    /**
     * Cached so the class lookup runs only on the first construction.
     */
    public static Class imageRequestClass;

    /**
     * Default constructor.
     */
    public ImageRequest() {
        super(imageRequestClass == null ? 
            (imageRequestClass = classForName("com.belrarix.foreca.shared.comms.request.ImageRequest")) : 
            imageRequestClass);
    }

    /**
     * Set the location for the image.
     * 
     * @param location the geo-location
     */
    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    /**
     * Set whether high-density images should be requested.
     * 
     * @param highDensity true for high-density images
     */
    public void setHighDensity(boolean highDensity) {
        this.highDensity = highDensity;
    }

    /**
     * Set the image height.
     * 
     * @param height the height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set the image width.
     * 
     * @param width the width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // Wire order differs from field order: id, days, density, height, width, then location,
        // and readFrom must match.
        out.writeInt(imageId);
        out.writeInt(days);
        out.writeBoolean(highDensity);
        out.writeInt(height);
        out.writeInt(width);
        // Location has no presence flag, so it must be set before writing.
        location.writeTo(out);
    }

    @Override
    public void readFrom(DataInputStream in) throws IOException {
        imageId = in.readInt();
        days = in.readInt();
        highDensity = in.readBoolean();
        height = in.readInt();
        width = in.readInt();
        location = GeoLocation.readFrom(in);
    }

    /**
     * Set the image ID.
     * 
     * @param imageId the image identifier
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Set the number of days to include in the image.
     * 
     * @param days number of days
     */
    public void setDays(int days) {
        this.days = days;
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
