// Stand-in for a device's SMS sender: MicroEmulator opens "sms://" URLs through this class
// (org.microemu.cldc.<scheme>.Connection). Each message sent is written to standard output.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String recipient;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        recipient = name.substring("sms://".length());
        return this;
    }

    /**
     * Every type gives a text message here, where the real API throws IllegalArgumentException for
     * an unknown type.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String toString() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        System.out.println("[SMS] to " + recipient + ": " + message);
    }

    public void close() {
    }
}
