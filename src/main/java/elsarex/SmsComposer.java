/*
 * Form that sends a prepared text as one SMS to a typed phone number. setMessage must be called
 * first to supply the text and to fill the length and number fields. OK sends through a Wireless
 * Messaging API connection, and Back returns to the text input screen.
 */
package elsarex;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsComposer extends Form implements CommandListener {
	private TextField numberField;
	private StringItem lengthItem;
	/**
	 * Text to send, set only through setMessage; the form shows its length but not the text.
	 */
	private String message;
	
	public SmsComposer() {
		super(LocalizedStrings.smsTitle);
		
		setCommandListener(this);
		addCommand(new Command(LocalizedStrings.sendLabel, Command.OK, 1));
		addCommand(new Command(LocalizedStrings.smsBackLabel, Command.BACK, 98));
		
		// The PHONENUMBER constraint limits input to dialling characters, up to 30 of them.
		numberField = new TextField(LocalizedStrings.numberLabel, "", 30, TextField.PHONENUMBER);
		append(numberField);
		
		lengthItem = new StringItem(LocalizedStrings.lengthLabel, "");
		append(lengthItem);
		
		append(LocalizedStrings.smsHint);
	}

	public void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
		case Command.OK:
			try {
				// An empty number stops here with an alert, and no connection is opened.
				if (numberField.getString().equals("")) {
					ElsaRex.instance.showAlert(LocalizedStrings.noNumberAlert, d);
				} else {
					// A failure to send is thrown past the success alert.
					sendSms(numberField.getString(), message);
					ElsaRex.instance.showAlert(LocalizedStrings.sentAlert, d);
					System.out.println("Send SMS OK.");
				}
			} catch (Exception e) {
				// Send failures are only printed, so the user sees no alert for them.
				e.printStackTrace();
			}
			break;
		case Command.BACK:
			ElsaRex.instance.showTextInput();
			break;
		default:
			break;
		}
	}

	private void sendSms(String number, String text) throws Exception {
        MessageConnection messageConnection = null;
        try {
            messageConnection = (MessageConnection)Connector.open("sms://" + number);
            TextMessage textMessage = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setPayloadText(text);
            messageConnection.send(textMessage);
        } finally {
            // A failure to send is thrown on once the connection is closed.
            if (messageConnection != null) {
                try {
                	messageConnection.close();
                } catch (Exception ex) {
                }
            }
        }
    }

	public void setMessage(String message, String number) {
		this.message = message;
		// The length shown is the character count, e.g. 5 for "hello"; a null message throws here
		// before the number field is set.
		lengthItem.setText(String.valueOf(message.length()));
		numberField.setString(number);
	}
}
