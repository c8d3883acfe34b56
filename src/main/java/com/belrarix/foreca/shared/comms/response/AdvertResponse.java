/*
 * Carries one advert and its numeric attributes on the wire in a fixed order: the advert's own
 * block, then id, width, height and duration as four ints. readFrom and writeTo mirror each other
 * field for field, so a change to one needs the same change to the other.
 */
package com.belrarix.foreca.shared.comms.response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Advert;
import unnamed.Packet;

public class AdvertResponse extends Packet {

    private Advert advert;
    private int adId;
    private int width;
    private int height;
    private int duration;
    private int slot;

    public AdvertResponse() {
        super(AdvertResponse.class);
    }

    public void readFrom(DataInputStream in) throws IOException {
        advert = Advert.readAdvert(in);
        adId = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        advert.write(out);
        out.writeInt(adId);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(duration);
    }

    public Advert getAdvert() {
        return advert;
    }

    public int getAdId() {
        return adId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The slot is local only: neither readFrom nor writeTo touches it, so after reading it stays 0
     * until a caller sets it.
     */
    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
