/*
 * Sets choices across many settings form groups and checks two effects on the player. It then
 * checks that the same choices come back when the form is reopened, and that they appear in the
 * SETTINGS and TIMEOUT lines printed after a restart.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsComeBackWhenReopenedAndAfterARestart() throws Exception {
        start();
        menu(4);
        waitFor(() -> is("SettingsForm"));
        Form form = (Form) current();
        // Group, row: rows, theme, skin image, wrap off, reader flags, font, colours, auto page,
        // refresh, auto exit, clock offset, play at start.
        int[][] picks = {{1, 1}, {2, 3}, {3, 2}, {5, 0}, {5, 1}, {5, 2}, {6, 2}, {7, 4}, {8, 3}, {9, 2}, {10, 3}, {11, 13}, {12, 0}};
        ((ChoiceGroup) form.get(4)).setSelectedIndex(0, false);
        // Group 5 is set three times, so it keeps several rows at once; row 0 of group 4 is
        // cleared before this loop.
        for (int[] pick : picks) {
            ((ChoiceGroup) form.get(pick[0])).setSelectedIndex(pick[1], true);
        }
        // Captured after every pick, so it can be compared with the reopened form and with the
        // line printed after the restart.
        String chosen = choices();
        command("OK");
        waitFor(() -> is("MainScreen"));
        assertEquals(Boolean.TRUE, player("isScrollOff"));
        assertEquals(300, player("getDuration"));

        menu(4);
        waitFor(() -> is("SettingsForm"));
        assertEquals(chosen, choices());
        exit();
        String restarted = restart();
        assertTrue(restarted.contains("SETTINGS " + chosen + "\n"));
        assertTrue(restarted.contains("TIMEOUT 300\n"));
    }
}
