/*
 * Lists the playlist files in MainScreen.lyricsDir and lets the user open, play, create, delete or
 * clear them, passing each action to the application's main screen or menus. fileNames mirrors the
 * rows in the same order and is rebuilt by reloadList after deletions. The row of the list now
 * playing carries selectedIcon, and the other rows carry normalIcon.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class FileListForm extends List implements CommandListener {
	private Command clearCommand;
	private Command deleteCommand;
	private Command openCommand;
	private Command newListCommand;
	private Command playCommand;
	private Image selectedIcon;
	private Image normalIcon;
	private String[] fileNames;

	public FileListForm(){
		super(LocalizedStrings.fileListTitle, List.IMPLICIT);
		setCommandListener(this);
		openCommand=new Command(LocalizedStrings.openLabel, Command.SCREEN, 1);
		addCommand(openCommand);
		playCommand=new Command(LocalizedStrings.playLabel, Command.ITEM, 2);
		addCommand(playCommand);
		newListCommand=new Command(LocalizedStrings.newListLabel, Command.ITEM, 3);
		addCommand(newListCommand);
		deleteCommand=new Command(LocalizedStrings.deleteLabel, Command.ITEM, 4);
		addCommand(deleteCommand);
		clearCommand=new Command(LocalizedStrings.clearLabel, Command.ITEM, 5);
		addCommand(clearCommand);
		addCommand(new Command(LocalizedStrings.backLabel, Command.BACK, 98));
		try{
			normalIcon=Image.createImage("/icons/m1.png");
			selectedIcon=Image.createImage("/icons/m2.png");
		}
		catch(Exception e){

		}
		reloadList();
	}
	public void commandAction(Command c, Displayable d){
		// sel is -1 when the list is empty; Open and Play then have no row to act on.
		int sel=getSelectedIndex();
		if(c.getCommandType()==Command.BACK){
			ElsaRex.instance.showMainMenu();
		}
		else if(c.getCommandType()==Command.SCREEN && sel>=0){
			ElsaRex.instance.openLyricList(fileNames[sel],sel);
		}
		else if(c==playCommand && sel>=0){
			String currentPath=MainScreen.lyricsDir+fileNames[sel];
			// The title shows playingTitle only while openFile runs, then changes back to the list
			// title.
			this.setTitle(LocalizedStrings.playingTitle);
			ElsaRex.instance.mainScreen.openFile(currentPath);
			this.setTitle(LocalizedStrings.fileListTitle);
			// Every row is reset to normalIcon first, so only the row just played keeps
			// selectedIcon.
			for(int i=0;i<fileNames.length;++i)
				set(i,fileNames[i],normalIcon);
			set(sel,fileNames[sel],selectedIcon);
		}
		else if(c==newListCommand){
			ElsaRex.instance.showPlaylistName();
		}
		else if(c==deleteCommand){
			// With no rows there is nothing to delete, so the blank file is created instead.
			if(size()<=0){
				FileBrowser.createFile(MainScreen.blankFile);
			}
			else{
				ElsaRex.instance.mainScreen.closeFile();
				String deleteName=MainScreen.lyricsDir+fileNames[sel];
				String currentPath;
				// When the only entry is deleted, the main screen is given the blank file. The
				// blank file is deleted and opened before the selected file is removed, and is
				// then created again.
				if(size()<=1){
					currentPath=MainScreen.blankFile;
					FileBrowser.deleteFile(currentPath);
					ElsaRex.instance.mainScreen.openFile(currentPath);
					FileBrowser.deleteFile(deleteName);
					FileBrowser.createFile(currentPath);
				}
				else{
					// The next entry is opened, wrapping to the first: deleting row 2 of 3 opens
					// row 0.
					currentPath=MainScreen.lyricsDir+fileNames[(sel+1)%size()];
					ElsaRex.instance.mainScreen.openFile(currentPath);
					FileBrowser.deleteFile(deleteName);
				}
			}
			reloadList();
			// The old index wraps to the new size: deleting row 2 of 3 leaves 2 rows, and row 0 is
			// selected.
			if(size()>0)
				setSelectedIndex(sel%size(),true);
		}
		else if(c==clearCommand){	
			// count and fileNames are read before reloadList runs, so the loop deletes every file
			// that was listed.
			int count=size();
			String currentPath=MainScreen.blankFile;
			ElsaRex.instance.mainScreen.closeFile();
			FileBrowser.deleteFile(currentPath);
			FileBrowser.createFile(currentPath);
			ElsaRex.instance.mainScreen.openFile(currentPath);
			for(int i=0;i<count;++i)
				FileBrowser.deleteFile(MainScreen.lyricsDir+fileNames[i]);
			FileBrowser.createFile(currentPath);
			reloadList();
		}
	}
	private void markCurrentFile(){
		String currentPath=ElsaRex.instance.mainScreen.getPlayingListName();
		// Only the part after the last '/' is compared. A path with no '/' is compared whole,
		// because lastIndexOf returns -1.
		String fname=currentPath.substring(currentPath.lastIndexOf('/')+1);
		for(int i=0;i<fileNames.length;++i){
			if(fname.equals(fileNames[i])){
				set(i,fileNames[i],selectedIcon);
				break;
			}
		}
	}
	public void reloadList(){
	   // The selection is saved before deleteAll and restored only if that index still exists in
	   // the rebuilt list.
	   int sel=getSelectedIndex();	
		 deleteAll();
		 fileNames=FileBrowser.listDirectory(MainScreen.lyricsDir);
		 for(int i=0;i<fileNames.length;++i)
				append(fileNames[i],normalIcon);
		 markCurrentFile();
	   if(sel>=0 && sel<size())
		   setSelectedIndex(sel,true);
	}
}
