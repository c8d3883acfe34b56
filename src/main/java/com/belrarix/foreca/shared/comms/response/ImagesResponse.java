/*
 * Sends a list of images as an int count followed by each image's own encoding, and rebuilds the
 * array on read.
 */
package com.belrarix.foreca.shared.comms.response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.ImageData;
import unnamed.Packet;

public class ImagesResponse extends Packet {

    private ImageData[] images;

    public ImagesResponse() {
        super(ImagesResponse.class);
    }

    public ImageData[] getImages() {
        return images;
    }

    /**
     * A negative count is rejected before any image is read. A count of 0 gives an empty array,
     * not null.
     */
    public void readFrom(DataInputStream in) throws IOException {
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("Invalid count: " + count);
        }

        Vector list = new Vector();

        for (int i = 0; i < count; i++) {
            list.addElement(ImageData.readFrom(in));
        }

        images = new ImageData[list.size()];
        list.copyInto(images);
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(images.length);

        for (int i = 0; i < images.length; i++) {
            images[i].writeTo(out);
        }
    }
}
