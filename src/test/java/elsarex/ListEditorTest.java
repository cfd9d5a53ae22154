/*
 * Drives the playlist editor: it creates a list, adds songs from a card folder with Mark all,
 * reorders and deletes entries, and reads the saved file after each Save and back. It then makes
 * the same kind of edits on the list that is playing and reads the player's entries to see them
 * change at once. It also walks the folder browser's edge cases: the drive list, an empty folder
 * and a folder removed while it is open. The helpers open, edit and titled all work on the screen
 * that current() returns.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class ListEditorTest {
    /**
     * Opens a list from the list form and waits until the editor shows the expected row count, so
     * callers can act on its rows at once.
     */
    static void open(String list, int rows) throws Exception {
        waitFor(() -> is("FileListForm"));
        select(list);
        command("Open");
        waitFor(() -> is("LyricListScreen") && rows().length == rows);
    }

    /**
     * Selects the row first, so the command that follows applies to that row.
     */
    static void edit(String command, int row) throws Exception {
        ((List) current()).setSelectedIndex(row, true);
        command(command);
    }

    static boolean titled(String title) {
        return current() instanceof List && ((List) current()).getTitle().equals(title);
    }

    @Test
    public void addsMovesDeletesAndSavesSongs() throws Exception {
        write("Music/a.wav", wav());
        write("Music/b.wav", wav());
        write("Music/c.mid", midi());
        write("Music/notes.txt", "text".getBytes("UTF-8"));
        write("Old/Sub/d.wav", wav());
        new File(CARD, "Empty").mkdirs();
        // A folder beside the card's root, which the drive list shows later as the e/ row.
        new File(CARD, "../e").mkdirs();
        start();
        key(-6);
        waitFor(() -> is("FileListForm"));
        command("New list");
        ((TextBox) current()).setString("mix");
        command("OK");
        open("mix.pl", 0);
        assertEquals("mix.pl (0 songs)", ((List) current()).getTitle());

        command("Add songs");
        browse("c/", "Music/");
        waitFor(() -> row("notes.txt") >= 0);
        // The browser's rows, minus the text file, give the order in which Mark all adds the
        // songs.
        ArrayList<String> songs = new ArrayList<String>();
        for (String name : rows()) {
            if (!name.endsWith(".txt")) {
                songs.add(name);
            }
        }
        command("Mark all");
        command("Done");
        waitFor(() -> is("LyricListScreen") && rows().length == 3);
        assertArrayEquals(songs.toArray(), rows());
        assertEquals("mix.pl (3 songs)", ((List) current()).getTitle());
        command("Save and back");
        waitFor(() -> is("FileListForm"));
        // Each saved line is drive, folder and file name, ended by a newline.
        assertEquals("c/Music/" + songs.get(0) + "\nc/Music/" + songs.get(1) + "\nc/Music/" + songs.get(2) + "\n",
                read("Other/elsarex/lists/mix.pl"));

        open("mix.pl", 3);
        // From songs 0,1,2: moving row 0 down gives 1,0,2, moving row 2 up gives 1,2,0, and
        // deleting row 0 leaves 2,0.
        edit("Move down", 0);
        edit("Move up", 2);
        edit("Delete", 0);
        command("Save and back");
        waitFor(() -> is("FileListForm"));
        assertEquals("c/Music/" + songs.get(2) + "\nc/Music/" + songs.get(0) + "\n", read("Other/elsarex/lists/mix.pl"));

        // The same edits on the playing list change MainScreen's list.
        select("mix.pl");
        command("Play");
        open("mix.pl", 2);
        // The playing list holds 2,0; moving row 0 down makes it 0,2 in the player at once, with
        // no save.
        edit("Move down", 0);
        String[] names = (String[]) player("getEntryNames");
        assertEquals(songs.get(0), names[0]);
        assertEquals(songs.get(2), names[1]);
        edit("Delete", 1);
        assertEquals(1, player("getEntryCount"));
        command("Add songs");
        waitFor(() -> row("notes.txt") >= 0);
        // All files here hands on no drive; Open and Mark do nothing in an empty folder; a folder
        // that is gone from the card lists no rows.
        command("Drives");
        waitFor(() -> row("e/") >= 0);
        command("All files here");
        browse("c/", "Empty/");
        waitFor(() -> titled("c/Empty/"));
        command("Open");
        command("Mark");
        back();
        browse("Old/", "Sub/");
        waitFor(() -> row("d.wav") >= 0);
        // The folder is removed while its subfolder is shown, so the c/Old/ listing reached by
        // back has no rows.
        delete(new File(CARD, "Old"));
        back();
        waitFor(() -> titled("c/Old/"));
        assertEquals(0, rows().length);
        back();
        browse("Music/");
        waitFor(() -> row("notes.txt") >= 0);
        // Adding song 1 to the one-entry list 0 gives 0,1, so the player has two entries with song
        // 1 second.
        select(songs.get(1));
        command("Mark");
        command("Done");
        waitFor(() -> is("LyricListScreen") && rows().length == 2);
        assertEquals(2, player("getEntryCount"));
        assertEquals(songs.get(1), ((String[]) player("getEntryNames"))[1]);
    }
}
