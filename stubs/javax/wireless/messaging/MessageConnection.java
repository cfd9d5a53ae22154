package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's messaging API (JSR-120), which no registry serves: only what
 * SmsComposer uses. Connector.open("sms://number") answers one of these.
 */
public interface MessageConnection extends Connection {
    /**
     * JSR-120 also defines BINARY_MESSAGE.
     */
    public static final String TEXT_MESSAGE = "text";

    public Message newMessage(String type);

    public void send(Message msg) throws IOException;
}
