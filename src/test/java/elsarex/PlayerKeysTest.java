/*
 * Plays a five-song list and drives MainScreen with number keys, reading the player's state after
 * each press. 8 and 2 move the cursor, 5 plays the selected entry, star cycles the repeat mode, 7
 * stops, and 4 and 6 change the volume.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerKeysTest {
    /**
     * Presses 8 until the selected index equals index; the boxed result is compared with equals,
     * so index must be a row the cursor can reach or the loop never ends.
     */
    static void cursorTo(int index) throws Exception {
        while (!player("getSelectedEntryIndex").equals(index)) {
            key('8');
        }
    }

    @Test
    public void keysPlaySelectStopAndFollowTheRepeatMode() throws Exception {
        String[] songs = {"m1.mid", "m2.mid", "w3.wav", "m4.mid", "w5.wav"};
        StringBuilder list = new StringBuilder();
        for (String song : songs) {
            write("Music/" + song, song.endsWith(".mid") ? midi() : wav());
            list.append("c/Music/").append(song).append('\n');
        }
        write("Other/elsarex/lists/keys.pl", list.toString().getBytes("UTF-8"));
        start();
        key(-6);
        waitFor(() -> is("FileListForm"));
        select("keys.pl");
        command("Play");
        menu(0);
        waitFor(() -> is("MainScreen"));
        assertEquals("m1.mid", player("getTrackName"));

        key('8');
        key('5');
        assertEquals("m2.mid", player("getTrackName"));
        // Up at the top wraps round to the last entry.
        key('2');
        key('2');
        assertEquals(4, player("getSelectedEntryIndex"));

        // Star steps the mode from 0 to 1, to 2 and back to 0, so the loop leaves the player in
        // order mode.
        for (int mode : new int[] {1, 2, 0}) {
            key('*');
            assertEquals(mode, player("getRepeatMode"));
        }
        // In order: the following entry, and none after the last.
        cursorTo(2);
        key('5');
        waitFor(() -> "m4.mid".equals(player("getTrackName")));
        cursorTo(4);
        key('5');
        waitFor(() -> !(Boolean) player("isPlaying") && "".equals(player("getTrackName")));
        // Shuffle: a random entry, until one that lasts.
        key('*');
        key('5');
        waitFor(() -> ((String) player("getTrackName")).endsWith(".mid"));
        // Repeat one: the same entry again.
        key('*');
        cursorTo(2);
        key('5');
        // The pause gives playback time to move on, so the name still being w3.wav shows the same
        // entry was played again.
        Thread.sleep(300);
        assertEquals("w3.wav", player("getTrackName"));
        key('7');
        assertEquals(Boolean.FALSE, player("isPlaying"));
        assertEquals("", player("getTrackName"));

        // Seven presses of 4 must bring the starting volume down to 0, and eleven presses of 6
        // must then raise it to exactly 100.
        for (int i = 0; i < 7; i++) {
            key('4');
        }
        assertEquals(0, field(field(midlet(), "mainScreen"), "volume"));
        for (int i = 0; i < 11; i++) {
            key('6');
        }
        assertEquals(100, field(field(midlet(), "mainScreen"), "volume"));
    }
}
