/*
 * Lists two built-in skins, then the subfolders of a skins folder on the first drive, and applies
 * the chosen one to the main screen. Rows 0 and 1 are the built-ins, and any row n from 2 upward
 * maps to skinNames[n-2].
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class SkinChooser extends List implements CommandListener 
{
	private String [] skinNames;
	/**
	 * The path is built when the chooser is created, from the first drive's path plus a fixed
	 * relative folder.
	 */
	private String skinDirectory = FileBrowser.getRootPath() + "Other/elsarex/skins/";
	
	public SkinChooser() {
		super(LocalizedStrings.skinsTitle, List.IMPLICIT);
		setCommandListener(this);
		addCommand(new Command(LocalizedStrings.skinsBackLabel, Command.BACK, 1));
		append(LocalizedStrings.defaultSkin, null);
		append(LocalizedStrings.inverseSkin, null);
		loadSkins();
	}
    /** 
     * Handles menu action. 
     */
    public void commandAction(Command cmd, Displayable curr) {
    	// Every command ends at the main menu; only SCREEN, which row selection delivers, applies
    	// a skin first, while Back just returns.
    	if (cmd.getCommandType() == Command.SCREEN) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex == 0 || selectedIndex == 1) {
               // Built-in skins are applied with an empty path.
               ElsaRex.instance.mainScreen.applySkin(selectedIndex, "");
            } else {
            	// For example, a listing {a.txt, Blue, Red} in which Blue and Red are folders
            	// gives rows 2 and 3, and skinNames starting {Blue, Red}; choosing row 3 applies
            	// Red.
            	ElsaRex.instance.mainScreen.applySkin(selectedIndex, skinDirectory + skinNames[selectedIndex-2]);
            }	
        }
    	ElsaRex.instance.showMainMenu();
	}
	
    private void loadSkins() {
    	try {
    		skinNames = FileBrowser.listDirectory(skinDirectory);	
    		// With no listing or an empty one, only the two built-in rows are shown.
    		if(skinNames == null || skinNames.length <= 0) {
    			return; 
    		} else {
    			String skinFile = null;
    			int count = 0;
    			for(int i=0; i < skinNames.length; i++) {
    				skinFile = skinDirectory + skinNames[i];
    				// Only subdirectories are listed, because each skin is a folder of files. Their
    				// names move to the front of skinNames, in row order.
    				if(FileBrowser.isDirectory(skinFile)) {
    					append(skinNames[i], null);
    					skinNames[count++] = skinNames[i];
    				}
    			}
    		}
    		
    	} catch (Exception e) {}
    }
    
}
