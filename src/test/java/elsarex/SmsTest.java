package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SmsTest {
    @Test
    public void sendsThePageTextToTheNumber() throws Exception {
        write("note.txt", "Hello SMS\nSecond line\n".getBytes("GB2312"));
        start();
        menu(1);
        key('9');
        browse("note.txt");
        waitFor(() -> is("EbookCanvas"));

        key(-11);
        waitFor(() -> is("TextInputScreen"));
        String text = ((TextBox) current()).getString();
        assertTrue(text.startsWith("Hello SMS\nSecond line"));
        command("OK");
        waitFor(() -> is("SmsComposer"));
        Form composer = (Form) current();
        assertEquals(String.valueOf(text.length()), ((StringItem) composer.get(1)).getText());

        command("Send");
        assertEquals("Enter a number first.", alert());
        waitFor(() -> current() == composer);
        ((TextField) composer.get(0)).setString("12345");
        command("Send");
        assertEquals("Message sent.", alert());
        assertTrue(OUT.toString("UTF-8").contains("SMS to 12345: " + text + "\n"));
    }
}
