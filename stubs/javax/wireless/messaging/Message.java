package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR-120), which no registry serves: only what
 * SmsComposer uses. A message to be sent through a MessageConnection.
 */
public interface Message {
}
