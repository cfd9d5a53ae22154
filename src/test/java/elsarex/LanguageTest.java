/*
 * Picks the second language in the settings form and checks the notice that it applies only after
 * a restart. It then exits and restarts the app to see the main menu line printed in Chinese.
 */
package elsarex;

import static elsarex.AppDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void chosenLanguageIsUsedAfterARestart() throws Exception {
        start();
        menu(4);
        waitFor(() -> is("SettingsForm"));
        ChoiceGroup languages = (ChoiceGroup) ((Form) current()).get(0);
        assertEquals("中文", languages.getString(1));
        languages.setSelectedIndex(1, true);
        command("OK");
        assertEquals("The new language is used after a restart.", alert());
        // exit must come first; restart returns the new run's output, which is searched for the
        // menu line.
        exit();
        // The zh strings file has CRLF line ends: the CRs are dropped.
        assertTrue(restart().contains("MENU 播放器|阅读器|播放列表|皮肤|设置|帮助|退出\n"));
    }
}
