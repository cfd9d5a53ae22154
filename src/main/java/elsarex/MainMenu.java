/*
 * Main menu of seven entries; commandAction maps each entry's position, in order, to a screen of
 * the application or to exit.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    public MainMenu() {
        super("", List.IMPLICIT);
        setTitle(LocalizedStrings.appTitle);
        setCommandListener(this);
        append(LocalizedStrings.playerItem, null);
        append(LocalizedStrings.readerItem, null);
        append(LocalizedStrings.playlistsItem, null);
        append(LocalizedStrings.skinsItem, null);
        append(LocalizedStrings.settingsItem, null);
        append(LocalizedStrings.helpItem, null);
        append(LocalizedStrings.exitItem, null);
    }

    public void commandAction(Command c, Displayable d) {
        // An IMPLICIT list reports a pick through SELECT_COMMAND, whose type is SCREEN, so this
        // test catches item selections.
        if (c.getCommandType() == Command.SCREEN) {
            int index = this.getSelectedIndex();
            // Indexes follow the append order in the constructor, so adding or moving an entry
            // means changing both together. The reader and help entries open the same lyric page
            // with arguments 0 and 1.
            if (index == 0) {
                ElsaRex.instance.showMain();
            } else if (index == 1) {
                ElsaRex.instance.showLyricPage(0);
            } else if (index == 2) {
                ElsaRex.instance.showFileList(false);
            } else if (index == 3) {
                ElsaRex.instance.showSkinChooser();
            } else if (index == 4) {
                ElsaRex.instance.showSettings();
            } else if (index == 5) {
                ElsaRex.instance.showLyricPage(1);
            } else if (index == 6) {
                ElsaRex.exitApp();
            }
        }
    }

}
