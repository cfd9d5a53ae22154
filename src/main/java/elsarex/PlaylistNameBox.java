/*
 * Text box that takes a playlist name of at most 60 characters and creates an empty list file for
 * it. On success or Back it returns to the file list; on an empty, existing or uncreatable name it
 * shows an alert.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PlaylistNameBox extends TextBox implements CommandListener {

    public PlaylistNameBox() {
        super(LocalizedStrings.newListTitle, "", 60, TextField.ANY);
        setCommandListener(this);
        addCommand(new Command(LocalizedStrings.newListOkLabel, Command.OK, 1));
        addCommand(new Command(LocalizedStrings.newListBackLabel, Command.BACK, 99));
    }

    public void commandAction(Command c, Displayable d) {
        // Back shows the file list with false, while a newly created list shows it with true.
        if (c.getCommandType() == Command.BACK)
            ElsaRex.instance.showFileList(false);
        if (c.getCommandType() == Command.OK) {
            String name = getString();
            // Null or empty names are rejected before any file check is made.
            if (name == null || name.equals("")) {
                ElsaRex.instance.showAlert(LocalizedStrings.noNameAlert, this);
            } else {
                // The path is lyricsDir + name + ".pl". A list that exists already is not made
                // again.
                if (FileBrowser.fileExists(MainScreen.lyricsDir + name + ".pl"))
                    ElsaRex.instance.showAlert(LocalizedStrings.listExistsAlert, this);
                else if (FileBrowser.createFile(MainScreen.lyricsDir + name + ".pl"))
                    ElsaRex.instance.showFileList(true);
                else
                    ElsaRex.instance.showAlert(LocalizedStrings.cannotCreateAlert, this);
            }
        }
    }

}
