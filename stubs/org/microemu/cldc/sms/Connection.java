package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS sending: MicroEmulator's handler for "sms://" URLs (it loads
 * org.microemu.cldc.PROTOCOL.Connection). There is no network here, so send prints one line,
 * "SMS to NUMBER: TEXT", on standard output.
 */
public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        // "sms://+123" gives the number "+123".
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        // The binary type throws here, unlike JSR-120.
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException(type);
        return new Text();
    }

    public void send(Message msg) throws IOException {
        System.out.println("SMS to " + number + ": " + ((Text) msg).text);
    }

    /**
     * Send still prints after close, unlike JSR-120.
     */
    public void close() {
    }

    private static class Text implements TextMessage {
        private String text = "";

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
