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
                // The screen is 176 pixels wide and rgb is row by row, so (x, y) is at y * 176 +
                // x.
                if (rgb[y * 176 + x] == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Types page into the jump form, runs the named command and waits for the reader again.
     */
    static void jump(String label, String page) throws Exception {
        key(-6);
        waitFor(() -> is("PageJumpForm"));
        ((TextField) ((Form) current()).get(0)).setString(page);
        command(label);
        waitFor(() -> is("EbookCanvas"));
    }

    /** The first number in a page's text, or -1 where it has none. */
    static int firstNumber(String page) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9]+").matcher(page);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    /** Opens a book at its last page and pages back to its first, which stays: no page is empty, goes forward or skips. */
    static void pagesBackFromTheEnd(String name, String head) throws Exception {
        key('9');
        browse(name);
        waitFor(() -> is("EbookCanvas"));
        jump("Last page", "");
        String page = pageText();
        int number = firstNumber(page);
        // The first number on each page rises through these books, so paging back it must drop by
        // 0 to 10.
        for (int i = 0; i < 40 && !page.startsWith(head); i++) {
            key('4');
            page = pageText();
            int next = firstNumber(page);
            assertTrue(name + ": " + number + " then " + page, next >= 0 && next <= number && next >= number - 10);
            number = next;
        }
        // One more step back on the first page must leave it in place.
        key('4');
        assertTrue(name + ": " + page, pageText().startsWith(head));
    }

    @Test
    public void opensBothEncodingsMovesThroughPagesAndKeepsThePositionAcrossARestart() throws Exception {
        StringBuilder book = new StringBuilder("Book 书\n");
        for (int i = 2; i <= 40; i++) {
            // Numbers under 10 get a leading 0, so every line reads Line NN.
            book.append(i < 10 ? "Line 0" : "Line ").append(i).append('\n');
        }
        // book.txt is GB2312 with no byte-order mark, while wide.txt starts with a UTF-16LE mark:
        // both must open.
        write("book.txt", book.toString().getBytes("GB2312"));
        write("wide.txt", "\uFEFF宽 01\n宽 02\n".getBytes("UTF-16LE"));
        StringBuilder chapters = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            chapters.append("第").append(i).append("章\nThe text of chapter ").append(i).append(" goes on for a while.\n");
        }
        write("long.txt", chapters.toString().getBytes("GB2312"));
        // CRLF line ends here; the page text shows only the LF.
        StringBuilder zh = new StringBuilder("书的开头一二三四五六\r\n");
        for (int i = 0; i < 200; i++) {
            zh.append("一二三四五六七八九十\r\n");
        }
        write("zh.txt", zh.toString().getBytes("GB2312"));
        StringBuilder spring = new StringBuilder();
        StringBuilder wide = new StringBuilder("\uFEFF");
        for (int i = 1; i <= 120; i++) {
            spring.append("第").append(i).append("章 春天的故事。小河流水哗啦啦，山上的花儿开了。Line ").append(i).append(" of the book.\n");
            wide.append("Paragraph ").append(i).append(": 读书使人明智，the quick brown fox jumps over the lazy dog.\n");
        }
        write("spring.txt", spring.toString().getBytes("GB2312"));
        write("wide16.txt", wide.toString().getBytes("UTF-16LE"));
        // Each character of this Chinese-only book is another one of GB2312's, in code order.
        java.io.ByteArrayOutputStream pure = new java.io.ByteArrayOutputStream();
        for (int i = 0, k = 0; i < 150; i++) {
            // Lines run from 10 to 22 characters, so breaks fall at varying byte offsets.
            for (int j = 0; j < 10 + i % 13; j++, k++) {
                // k counts characters: the first byte steps once per 94, so k = 95 gives 0xB1 then
                // 0xA2.
                pure.write(0xB0 + k / 94);
                pure.write(0xA1 + k % 94);
            }
            pure.write('\n');
        }
        String text = new String(pure.toByteArray(), "GB2312");
        write("pure.txt", pure.toByteArray());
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
        // Waits up to 200 x 20 ms, about 4 s, for auto paging to start before hiding the reader.
        for (int i = 0; i < 200 && (Integer) field(current(), "autoProgress") == 0; i++) {
            Thread.sleep(20);
        }
        key(-7);
        // The reader stays hidden for 2 s, and no page may turn in that time.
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
        // Counts forward steps until the first shown line no longer starts at byte 0 of the file.
        for (; pages < 40 && ((int[]) field(current(), "fileOffsets"))[0] == 0; pages++) {
            key('6');
        }
        // One press more than the forward steps, so the first page must also stay put at the
        // start.
        for (int i = 0; i <= pages; i++) {
            key('4');
        }
        assertTrue(pageText().startsWith("书的开头一二三四五六\n"));

        // Books longer than the 4096-character ring, paged back from a jump to their end.
        pagesBackFromTheEnd("spring.txt", "第1章 ");
        pagesBackFromTheEnd("wide16.txt", "Paragraph 1:");

        // A Chinese-only book read forward and back: each page is a piece of the book, with no
        // character broken where a 512-byte read ends.
        key('9');
        browse("pure.txt");
        waitFor(() -> is("EbookCanvas"));
        String page = pageText();
        // At most 40 steps; stops once the page is the end of the book.
        for (int i = 0; i < 40 && !text.endsWith(page); i++) {
            key('6');
            page = pageText();
            assertTrue(page, page.length() > 0 && text.contains(page));
        }
        for (int i = 0; i < 40 && !text.startsWith(page); i++) {
            key('4');
            page = pageText();
            assertTrue(page, page.length() > 0 && text.contains(page));
        }
        // Back at the start, the page must begin with the book's first 10 characters.
        assertTrue(page.startsWith(text.substring(0, 10)));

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
        // Lines are joined with | to match the PAGE line the restarted app prints.
        String last = "PAGE " + pageText().replace('\n', '|');
        menu(5);
        waitFor(() -> is("EbookCanvas"));
        exit();
        assertTrue(restart().contains(last));
        assertTrue(restart().contains(last));
    }
}
