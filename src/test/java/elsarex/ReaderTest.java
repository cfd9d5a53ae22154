package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ReaderTest {
    /** Tells whether the right part of the last text line has ink: lines here are short, so only the end mark reaches it. */
    static boolean endMarkShown() throws Exception {
        int[] rgb = screen();
        for (int y = 193; y < 209; y++) {
            for (int x = 110; x < 172; x++) {
                if (rgb[y * 176 + x] == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static void jump(String label, String page) throws Exception {
        key(-6);
        waitFor(() -> is("PageJumpForm"));
        ((TextField) ((Form) current()).get(0)).setString(page);
        command(label);
        waitFor(() -> is("EbookCanvas"));
    }

    @Test
    public void opensBothEncodingsMovesThroughPagesAndKeepsThePositionAcrossARestart() throws Exception {
        StringBuilder book = new StringBuilder("Book 书\n");
        for (int i = 2; i <= 40; i++) {
            book.append(i < 10 ? "Line 0" : "Line ").append(i).append('\n');
        }
        write("book.txt", book.toString().getBytes("GB2312"));
        write("wide.txt", "\uFEFF宽 01\n宽 02\n".getBytes("UTF-16LE"));
        StringBuilder chapters = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            chapters.append("第").append(i).append("章\nThe text of chapter ").append(i).append(" goes on for a while.\n");
        }
        write("long.txt", chapters.toString().getBytes("GB2312"));
        StringBuilder zh = new StringBuilder("书的开头一二三四五六\r\n");
        for (int i = 0; i < 200; i++) {
            zh.append("一二三四五六七八九十\r\n");
        }
        write("zh.txt", zh.toString().getBytes("GB2312"));
        start();
        menu(1);
        waitFor(() -> is("EbookCanvas"));

        key('9');
        browse("wide.txt");
        waitFor(() -> is("EbookCanvas"));
        assertTrue(pageText().startsWith("宽 01\n宽 02\n"));

        key('9');
        browse("book.txt");
        waitFor(() -> is("EbookCanvas"));
        String first = pageText();
        assertTrue(first.startsWith("Book 书\nLine 02\n"));
        assertFalse(endMarkShown());

        // Auto paging turns no page while the reader is hidden.
        menu(4);
        waitFor(() -> is("SettingsForm"));
        ((ChoiceGroup) ((Form) current()).get(8)).setSelectedIndex(1, true);
        command("OK");
        menu(1);
        waitFor(() -> is("EbookCanvas"));
        key('3');
        for (int i = 0; i < 200 && (Integer) field(current(), "autoProgress") == 0; i++) {
            Thread.sleep(20);
        }
        key(-7);
        Thread.sleep(2000);
        choose(1);
        waitFor(() -> is("EbookCanvas"));
        key('3');
        assertEquals(first, pageText());

        key('8');
        assertTrue(pageText().startsWith("Line 02\n"));
        key('2');
        assertTrue(pageText().startsWith("Book 书\n"));
        // The next page starts on the line after the last one shown.
        key('6');
        int shown = first.split("\n").length;
        assertTrue(pageText().startsWith("Line " + (shown + 1) + "\n"));
        key('4');
        assertTrue(pageText().startsWith("Book 书\n"));
        for (int i = 0; i < 6 && !endMarkShown(); i++) {
            key('6');
        }
        assertTrue(endMarkShown());

        // Paging back over chunks that start with a two-byte character.
        key('9');
        browse("zh.txt");
        waitFor(() -> is("EbookCanvas"));
        int pages = 0;
        for (; pages < 40 && ((int[]) field(current(), "fileOffsets"))[0] == 0; pages++) {
            key('6');
        }
        for (int i = 0; i <= pages; i++) {
            key('4');
        }
        assertTrue(pageText().startsWith("书的开头一二三四五六\n"));

        key('9');
        browse("book.txt");
        waitFor(() -> is("EbookCanvas"));
        jump("Go", "2");
        assertTrue(pageText().startsWith("Line 33\n"));
        jump("First page", "");
        assertTrue(pageText().startsWith("Book 书\n"));
        jump("Last page", "");
        assertTrue(pageText().startsWith("Line 09\n"));

        // A long book's later page is kept when the app exits from Help, and again from the reader.
        key('9');
        browse("long.txt");
        waitFor(() -> is("EbookCanvas"));
        jump("Last page", "");
        String last = "PAGE " + pageText().replace('\n', '|');
        menu(5);
        waitFor(() -> is("EbookCanvas"));
        exit();
        assertTrue(restart().contains(last));
        assertTrue(restart().contains(last));
    }
}
