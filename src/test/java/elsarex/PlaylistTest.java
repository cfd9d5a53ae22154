/*
 * Checks the playlist form's commands against the files under LISTS on the card. It covers Open
 * and Play with no lists, New list with an empty or an existing name, Play of a list, Delete of
 * the playing list, and Delete all. Each step is checked through the form's rows, the card and the
 * player's playing list name.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class PlaylistTest {
    static final String LISTS = "Other/elsarex/lists/";

    /**
     * Types the name only once the name box is current, so that setString reaches that box.
     */
    static void newList(String name) throws Exception {
        command("New list");
        waitFor(() -> is("PlaylistNameBox"));
        ((TextBox) current()).setString(name);
        command("OK");
    }

    @Test
    public void newPlayDeleteAndDeleteAll() throws Exception {
        write("Music/a.mid", midi());
        write("Music/b.wav", wav());
        start();
        // With no list on the card, Open and Play do nothing.
        new File(CARD, LISTS + "default.pl").delete();
        key(-6);
        waitFor(() -> is("FileListForm"));
        assertEquals(0, rows().length);
        command("Open");
        command("Play");
        assertTrue(is("FileListForm"));
        write(LISTS + "default.pl", new byte[0]);

        newList("");
        assertEquals("Enter a name.", alert());
        ((TextBox) current()).setString("rock");
        command("OK");
        waitFor(() -> is("FileListForm") && row("rock.pl") >= 0);
        assertTrue(new File(CARD, LISTS + "rock.pl").exists());
        newList("rock");
        assertEquals("That list exists.", alert());
        back();
        waitFor(() -> is("FileListForm"));

        write(LISTS + "rock.pl", "c/Music/a.mid\nc/Music/b.wav\n".getBytes("UTF-8"));
        select("rock.pl");
        command("Play");
        assertEquals("c/" + LISTS + "rock.pl", player("getPlayingListName"));
        assertEquals("a.mid", player("getTrackName"));
        assertEquals(Boolean.TRUE, player("isPlaying"));

        // The row after rock.pl, wrapping to row 0 when rock.pl is last, is the list the player
        // should move to once rock.pl is deleted.
        String next = rows()[(row("rock.pl") + 1) % rows().length];
        select("rock.pl");
        command("Delete");
        assertFalse(new File(CARD, LISTS + "rock.pl").exists());
        assertEquals("c/" + LISTS + next, player("getPlayingListName"));

        newList("pop");
        waitFor(() -> is("FileListForm") && row("pop.pl") >= 0);
        command("Delete all");
        // Delete all removes every other list and leaves default.pl, emptied.
        assertArrayEquals(new String[] {"default.pl"}, rows());
        assertEquals("", read(LISTS + "default.pl"));
    }
}
