/*
 * Encodes the update state in one leading byte: 0 for no update, 1 for mandatory and 2 for
 * optional. The URL string follows only for 1 and 2.
 */
package com.belrarix.foreca.shared.comms.response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

public class VersionAvailability extends Packet {

    private String updateUrl;
    private boolean mandatory;

    public VersionAvailability() {
        super(VersionAvailability.class);
    }

    public boolean hasUpdate() {
        return updateUrl != null;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        if (updateUrl == null) {
            out.writeByte(0);
            return;
        }
        else {
            out.writeByte(mandatory ? 1 : 2);
        }

        out.writeUTF(updateUrl);
    }

    /**
     * Any nonzero code other than 1 is read as optional. On code 0 both fields keep their current
     * values, so a fresh object reports no update.
     */
    public void readFrom(DataInputStream in) throws IOException {
        byte code = in.readByte();

        if (code != 0) {
            updateUrl = in.readUTF();
            mandatory = code == 1;
        }
    }
}
