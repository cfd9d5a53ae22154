/*
 * Checks the reader's SMS path: the page text goes into a text box and then into a composer that
 * shows its length and sends it to a number. It first pages a long UTF-16 book until the shown
 * lines wrap round the reader's character ring. It then checks that such a page is still a whole
 * piece of the book. Sending is checked through the alerts and the line written to OUT.
 */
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
        StringBuilder book = new StringBuilder("\uFEFF");
        for (int i = 100; i < 200; i++) {
            book.append("Line ").append(i).append(" of the long book, wrapped on the screen.\n");
        }
        write("ring.txt", book.toString().getBytes("UTF-16LE"));
        start();
        menu(1);
        // A page that wraps round the end of the reader's character ring comes whole.
        key('9');
        browse("ring.txt");
        waitFor(() -> is("EbookCanvas"));
        for (int i = 0; i < 40 && !wraps(); i++) {
            key('6');
        }
        assertTrue(wraps());
        String page = pageText();
        // indexOf above 0 means the page is found after the byte-order mark, which sits at index 0
        // of book.
        assertTrue(page.length() > 40 && book.indexOf(page) > 0);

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
        // Item 1 of the composer shows the length of the text, counted in characters.
        assertEquals(String.valueOf(text.length()), ((StringItem) composer.get(1)).getText());

        command("Send");
        assertEquals("Enter a number first.", alert());
        waitFor(() -> current() == composer);
        ((TextField) composer.get(0)).setString("12345");
        command("Send");
        assertEquals("Message sent.", alert());
        assertTrue(OUT.toString("UTF-8").contains("SMS to 12345: " + text + "\n"));
    }

    static boolean wraps() throws Exception {
        // lineStarts holds the ring positions of the shown lines; a last start below the first
        // means the page runs past the ring's end and back to its start.
        int[] starts = (int[]) field(current(), "lineStarts");
        return starts[starts.length - 1] < starts[0];
    }
}
