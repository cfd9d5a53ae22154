package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR-120), which no registry serves: only what
 * SmsComposer uses. A message whose payload is text.
 */
public interface TextMessage extends Message {
    /**
     * No getPayloadText here, unlike JSR-120.
     */
    public void setPayloadText(String data);
}
