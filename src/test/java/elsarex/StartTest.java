/*
 * Drives the app through its main menu: after start, a key press reaches the menu, then each row
 * is chosen in turn and its screen awaited before the next, ending with Help and then Exit.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void mainScreenMenuRowsOpenTheirScreensAndExitEndsTheApp() throws Exception {
        // The Other folder must exist before start, since the app is then expected to create a
        // file inside it.
        new File(CARD, "Other").mkdirs();
        start();
        assertTrue(new File(CARD, "Other/_ly_.txt").isFile());
        key(-7);
        waitFor(() -> is("MainMenu"));
        assertEquals("ElsaRex", ((List) current()).getTitle());
        assertArrayEquals(new String[] {"Player", "Reader", "Playlists", "Skins", "Settings", "Help", "Exit"}, rows());

        // Listed in row order; Help opens the same reader screen as Reader, so its page text is
        // checked afterwards to tell them apart.
        String[] screens = {"MainScreen", "EbookCanvas", "FileListForm", "SkinChooser", "SettingsForm", "EbookCanvas"};
        for (int i = 0; i < screens.length; i++) {
            menu(i);
            // Copied to a final local because the lambda cannot capture the changing loop index.
            final String screen = screens[i];
            waitFor(() -> is(screen));
        }
        assertTrue(pageText().startsWith("ElsaRex help"));

        exit();
        // A null midlet also passes.
        assertNotEquals("elsarex.ElsaRex", midlet() == null ? null : midlet().getClass().getName());
    }
}
