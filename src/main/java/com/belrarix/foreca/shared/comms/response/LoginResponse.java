/*
 * Carries a login result in a fixed wire order: session id, update availability, an optional
 * forecast guarded by a presence flag, and a subscription flag.
 */
package com.belrarix.foreca.shared.comms.response;

import com.belrarix.foreca.shared.comms.ForecastData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Packet;

public class LoginResponse extends Packet {

    private VersionAvailability versionAvailability;
    private ForecastData forecast;
    private String sessionId;
    private boolean subscribed;

    public LoginResponse() {
        super(LoginResponse.class);
    }

    public VersionAvailability getVersionAvailability() {
        return versionAvailability;
    }

    public ForecastData getForecast() {
        return forecast;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * sessionId must be non-null because writeUTF throws on null. When the update is mandatory,
     * neither the presence flag nor the forecast is written, even if a forecast is set. readFrom
     * applies the same test, so both ends decide the layout from isMandatory.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(sessionId);

        versionAvailability.writeTo(out);

        if (!versionAvailability.isMandatory()) {
            if (forecast != null) {
                out.writeBoolean(true);
                forecast.writeTo(out);
            }
            else {
                out.writeBoolean(false);
            }
        }

        out.writeBoolean(subscribed);
    }

    public void readFrom(DataInputStream in) throws IOException {
        sessionId = in.readUTF();

        versionAvailability = new VersionAvailability();
        versionAvailability.readFrom(in);

        // After a mandatory update the stream moves straight on to the subscribed flag, and
        // forecast stays null.
        if (!versionAvailability.isMandatory()) {
            if (in.readBoolean()) {
                forecast = new ForecastData();
                forecast.readFrom(in);
            }
        }

        subscribed = in.readBoolean();
    }
}
