/*
 * Shows a MIDP list that browses drives and folders through one shared static FileStore, and hands
 * a subclass either a single chosen file or a set of marked files. pathStack holds the path of
 * each open level, with the "_Root" drive list at the bottom. reloadCurrentDirectory and
 * updateItems rebuild the rows from the path on top of that stack. commandAction does no slow work
 * itself: it changes pathStack or the result fields, shows the PendingAction canvas and sets a
 * busy state. performWork then turns that state into a reload, openZip, onSelected or
 * onFileChosen. entries and selectedFlags share row indices with the list and are replaced on
 * every reload.
 */
package elsarex;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Subclasses receive results through onSelected and onFileChosen, which PendingAction calls just
 * before the browser switches to returnScreen.
 */
public abstract class FileBrowser extends List implements CommandListener 
{
    /**
     * These are the codes returned by getFileType, and they also index typeIcons, so each code
     * must stay below ICON_COUNT; slot 0 holds the icon for unknown types.
     */
    public static final int TYPE_WAV = 1;
    public static final int TYPE_MID = 2;
    public static final int TYPE_AMR = 3;
    public static final int TYPE_IMY = 4;
    public static final int TYPE_AAC = 5;
    public static final int TYPE_MP3 = 6;
    public static final int TYPE_MP4 = 7;
    public static final int TYPE_3GP = 8;
    public static final int TYPE_LRC = 9;
    public static final int TYPE_TXT = 10;
    public static final int TYPE_ZIP = 11;
    /**
     * Both ALT names reuse the codes of TYPE_WAV and TYPE_3GP, so they map to the same icons and
     * compare equal to them.
     */
    public static final int TYPE_WAV_ALT = TYPE_WAV;
    public static final int TYPE_3GP_ALT = TYPE_3GP;
    
    /** Number of icons that can be loaded from /icons/ directory */
    public static final int ICON_COUNT = 12;
    
    /**
     * commandAction writes currentPath, selectedNames and selectionCount just before it sets state
     * 4 or 5, and performWork reads them; currentPath never ends in '/'.
     */
    private String currentPath;     // Directory of the chosen files
    private int selectionCount;             // Number of selected items
    private String[] selectedNames; // Names handed to the selection callbacks
    
    private Command allFilesCommand;       // Confirms every file of the current directory
    /**
     * When includeActions is false, this command and the other mark commands stay null, so the cmd
     * == tests in commandAction never match them.
     */
    private Command selectCommand;         // multiple selection support
    private Command selectAllCommand;
    private Command deselectAllCommand;
    private Command invertCommand;
    private Command rootCommand;
    private Command confirmCommand;
    /**
     * Holds the names shown in the rows, or the drive names at depth 1; row i, entries[i] and
     * selectedFlags[i] all describe the same item.
     */
    private String[] entries;
    
    private Image driveIcon;
    private Image folderIcon;
    
    /** Icons for different file types */
    public static Image typeIcons[] = new Image[ICON_COUNT];
    
    /**
     * A marked row shows this image in place of its type icon.
     */
    private Image checkedIcon;
    
    private Displayable returnScreen;
    /**
     * Holds the row chosen at each depth, indexed by the pathStack size before the push; there are
     * 100 slots.
     */
    private int [] selectionHistory;
    /**
     * Every reload recreates these flags all false, so marks are lost when the user moves to
     * another folder.
     */
    private boolean[] selectedFlags;

    /**
     * The browser and all static helpers share this store, which is created once when the class
     * loads; it is null when createFileSystem finds no FileConnection.
     */
    private static FileStore fileSystem = createFileSystem();
    private MIDlet midlet;
    private boolean zipEnabled;
    private boolean showActions;
    /**
     * Element 0 is always rootLabel. When there is a single drive, element 1 is that drive, and
     * neither Back nor Drives removes it.
     */
    private Vector pathStack;
    /**
     * The busy state chooses the work: 2 reloads, 3 runs openZip, 4 calls onSelected, 5 calls
     * onFileChosen, and 0 means idle.
     */
    private PendingAction pendingTask = new PendingAction(this);
    /**
     * reloadCurrentDirectory treats this sentinel on top of the stack as "list the drives", and
     * updateItems uses it to build the title "_Root/".
     */
    private String rootLabel = "_Root"; 
    /**
     * This is set when listRoots returns exactly one drive; the drive list is then skipped, and
     * Back leaves the browser at depth 2.
     */
    private boolean singleRoot = false;
    
    /**
     * Called when selections confirmed
     * @param dirName Currently opened directory 
     * @param fileNames Array holding the selected file names in its first count slots
     * @param count Number of selected items
     */
    protected abstract void onSelected(String dirName, String[] fileNames, int count);
    
    /**
     * Receives the parent directory without a trailing '/' and the plain name of one row that is
     * not a directory and, when ZIP support is on, not a .zip or .jar.
     */
    protected abstract void onFileChosen(String directory, String fileName);
    
    /** Returns to the previous screen and clears all selections. */
    private void applySelection() {
        // returnScreen is read here, after the callbacks, so a subclass may call setReturnScreen
        // inside onSelected or onFileChosen to change where the user lands; any screen the
        // callback shows itself is replaced by this call.
        Display.getDisplay(midlet).setCurrent(returnScreen);

        // Clear selections...
        for (int i = 0; i < selectedFlags.length; i++)
            if (selectedFlags[i])
        {
            // Only flagged rows are toggled, and only file rows can hold a mark, so each toggle
            // clears the mark and restores the type icon.
            toggleSelection(i);
        }
    }
    
    /**
     * Get the file type by extension name.
     * @param fileName Source file name
     * @return One of the TYPE_* constants, 0 for unknown types or -1 for names shorter than four characters
     */
    public static int getFileType(String fileName)
    {
        // The match uses the last four characters: a '.' and a three-character extension, with
        // letters compared case-insensitively. For example, "Song.MP3" has len 8, eb[4] is '.' and
        // e0..e2 are M, P, 3, so the result is TYPE_MP3; "clip.mpeg" gives 0 because eb[len-4] is
        // 'm'.
        char[] eb = fileName.toCharArray();
        int len = eb.length;
        // This returns before the dot test, so "abc" gives -1 while "abcd" gives 0; getIconForType
        // shows the unknown icon for both.
        if (len < 4)
            return -1;
        char e0 = eb[len - 3];
        char e1 = eb[len - 2];
        char e2 = eb[len - 1];
        if (eb[len - 4] != '.')
            return 0;
        if ((e0 == 'w' || e0 == 'W') && (e1 == 'a' || e1 == 'A')
                && (e2 == 'v' || e2 == 'V'))
            return TYPE_WAV;
        if ((e0 == 'm' || e0 == 'M') && (e1 == 'i' || e1 == 'I')
                && (e2 == 'd' || e2 == 'D'))
            return TYPE_MID;
        if ((e0 == 'a' || e0 == 'A') && (e1 == 'm' || e1 == 'M')
                && (e2 == 'r' || e2 == 'R'))
            return TYPE_AMR;
        if ((e0 == 'i' || e0 == 'I') && (e1 == 'm' || e1 == 'M')
                && (e2 == 'y' || e2 == 'Y'))
            return TYPE_IMY;
        if ((e0 == 'a' || e0 == 'A') && (e1 == 'a' || e1 == 'A')
                && (e2 == 'c' || e2 == 'C'))
            return TYPE_AAC;
        if ((e0 == 'm' || e0 == 'M') && (e1 == 'p' || e1 == 'P')
                && (e2 == '3'))
            return TYPE_MP3;
        if ((e0 == 'm' || e0 == 'M') && (e1 == 'p' || e1 == 'P')
                && (e2 == '4'))
            return TYPE_MP4;
        if ((e0 == '3') && (e1 == 'g' || e1 == 'G')
                && (e2 == 'p' || e2 == 'P'))
            return TYPE_3GP;
        if ((e0 == 'l' || e0 == 'L') && (e1 == 'r' || e1 == 'R')
                && (e2 == 'c' || e2 == 'C'))
        	return TYPE_LRC;
        if ((e0 == 't' || e0 == 'T') && (e1 == 'x' || e1 == 'X')
                && (e2 == 't' || e2 == 'T'))  // txt
        	return TYPE_TXT;
        if ((e0 == 'z' || e0 == 'Z') && (e1 == 'i' || e1 == 'I') && (e2 == 'p' || e2 == 'P'))
            return TYPE_ZIP;
        // JAR archives share TYPE_ZIP, so they get the zip icon and are opened through the ZIP
        // path in commandAction.
        if ((e0 == 'j' || e0 == 'J') && (e1 == 'a' || e1 == 'A') && (e2 == 'r' || e2 == 'R'))
            return TYPE_ZIP;
        return 0;
    }

    /** Creates a file browser list.
     * @param midlet Owning MIDlet, used to switch screens.
     * @param returnScreen Nominate where to return to after completion of selection.
     * @param includeActions Adds the selection commands to the menu.
     * @param includeZip File manager will include supports for viewing ZIP files.
     */
    public FileBrowser(MIDlet midlet, Displayable returnScreen, boolean includeActions, boolean includeZip) {
        // In an IMPLICIT list, choosing a row delivers List.SELECT_COMMAND, whose type is SCREEN,
        // so it takes the same branch as the Open command.
        super("", List.IMPLICIT);
        entries = null;
        pathStack = new Vector();
        selectionHistory = new int[100];
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        showActions = includeActions;
        zipEnabled = includeZip;
        setCommandListener(this);
        
        // Open is the only SCREEN command the browser adds, and the SCREEN branch of commandAction
        // depends on that.
        addCommand(new Command(LocalizedStrings.browserOpenLabel, Command.SCREEN, 1));
        if (showActions) {
            selectCommand = new Command(LocalizedStrings.markLabel, Command.ITEM, 2);
            addCommand(selectCommand);
            confirmCommand = new Command(LocalizedStrings.doneLabel, Command.ITEM, 3);
            addCommand(confirmCommand);
            allFilesCommand = new Command(LocalizedStrings.allFilesLabel, Command.ITEM, 4);
            addCommand(allFilesCommand);
            selectAllCommand = new Command(LocalizedStrings.markAllLabel, Command.ITEM, 5);
            addCommand(selectAllCommand);
            deselectAllCommand = new Command(LocalizedStrings.unmarkAllLabel, Command.ITEM, 6);
            addCommand(deselectAllCommand);
            invertCommand = new Command(LocalizedStrings.invertMarksLabel, Command.ITEM, 7);
            addCommand(invertCommand);
        }
        
        // Drives, Up and Cancel are added whether or not includeActions is set.
        rootCommand = new Command(LocalizedStrings.drivesLabel, Command.ITEM, 7);
        addCommand(rootCommand);
        addCommand(new Command(LocalizedStrings.upLabel, Command.BACK, 90));
        addCommand(new Command(LocalizedStrings.browserCancelLabel, Command.CANCEL, 92));
        
        try {
            // Load failures are ignored; the affected rows then show no image, because List
            // accepts null images.
            folderIcon = Image.createImage("/icons/floder.png");
            driveIcon = Image.createImage("/icons/driver.png");
            checkedIcon = Image.createImage("/icons/s2.png");
        } catch (Exception x) {}

        pathStack.addElement(rootLabel);
        
        // With exactly one drive, its path is pushed at once, so the first listing shows that
        // drive's contents.
        String[] roots = fileSystem.listRoots();
        if(roots.length == 1) {
        	singleRoot = true;
        	pathStack.addElement(roots[0]);
        	System.out.println("No more than one drivers.");
        }
        
        reloadCurrentDirectory();
    }
    
    /** Handle menu action. */
    public void commandAction(Command cmd, Displayable curr) 
    {
        // getSelectedIndex returns -1 when the list is empty; the branches that use i check for
        // that.
        int i = getSelectedIndex();
        
        // Cancel leaves the browser without calling any callback.
        if (cmd.getCommandType() == Command.CANCEL) { applySelection(); }
        else if (cmd == selectCommand && i >= 0) 		{ toggleSelection(i); }
        else if (cmd == selectAllCommand) {
        	// Forcing each flag false before toggling turns every file row on, while
        	// toggleSelection keeps directory and drive rows off.
        	for (i = 0; i < selectedFlags.length; i++) {
        		selectedFlags[i] = false;
        		toggleSelection(i); 
        	}
        }
        else if (cmd == deselectAllCommand) {
        	// Forcing each flag true before toggling turns every file row off and puts its type
        	// icon back.
        	for (i = 0; i < selectedFlags.length; i++) {
        		selectedFlags[i] = true;
        		toggleSelection(i);
        	}
        }
        else if(cmd == invertCommand) {
        	for (i = 0; i < selectedFlags.length; i++) {
        		toggleSelection(i);     
        	}
        }
        else if (cmd == rootCommand) {
        	// setSize keeps element 0, plus the lone drive when there is only one; the reload
        	// itself happens later in performWork under state 2.
        	if(singleRoot) {
        		pathStack.setSize(2);
        	} else {
        		pathStack.setSize(1);
        	}
           
            Display.getDisplay(midlet).setCurrent(pendingTask);
            pendingTask.setBusyState(2);
		} 
        else if (cmd.getCommandType() == Command.SCREEN && i >= 0) {	// i is -1 in an empty folder
            // At the drive list the path is just the row text, because there is no parent to
            // prefix.
            StringBuffer currentDir = new StringBuffer("");
            if(pathStack.size() > 1 ) {
            
            	currentDir = new StringBuffer((String) pathStack.lastElement());
            	// For example, top "E:/Music" with row "Pop" becomes "E:/Music/Pop/".
            	if (currentDir.charAt(currentDir.length() - 1) != '/') {
            		currentDir.append('/');
            	}
            }
            currentDir.append(getString(i));
            if (currentDir.charAt(currentDir.length() - 1) != '/') {
        		currentDir.append('/'); 
            }
            
            if (isDirectory(currentDir.toString())) 
            {
                // Storing the row under the parent's depth puts the cursor back on this folder
                // when Back pops to that level.
                selectionHistory[pathStack.size()] = i;
                pathStack.addElement(currentDir.toString());
                Display.getDisplay(midlet).setCurrent(pendingTask);
                pendingTask.setBusyState(2);
            } 
            else {
            	// The trailing '/' is removed so that getFileType sees the extension at the end of
            	// the name.
            	if (currentDir.charAt(currentDir.length() - 1) == '/') {
                    currentDir.deleteCharAt(currentDir.length() - 1);
                }
                
                if (!zipEnabled || (getFileType(currentDir.toString())!= TYPE_ZIP)) {
                    // currentPath is rebuilt as the parent directory, not the file path, to match
                    // what onFileChosen expects.
                    currentDir.setLength(0);
                	currentDir.append(pathStack.lastElement());
                	if(currentDir.charAt(currentDir.length() - 1) == '/') {
                		currentDir.deleteCharAt(currentDir.length()-1);
                	}
                    currentPath = currentDir.toString();
                    // A one-element array is enough, because state 5 reads only selectedNames[0].
                    selectedNames = new String[1];
                    selectedNames[0] = getString(i);
                    selectionCount = 1;
                    Display.getDisplay(midlet).setCurrent(pendingTask);
                    pendingTask.setBusyState(5);
                    return;
                }
                	
            	// go into Zip file
            	selectionHistory[pathStack.size()] = i;
                // A ZIP path is pushed like a directory, but state 3 runs openZip in
                // place of a normal reload.
                pathStack.addElement(currentDir.toString());
                // The rows are not reloaded on this path, and openZip has an empty body in this
                // class, so unless a subclass overrides it the list keeps showing the parent's
                // rows.
                Display.getDisplay(midlet).setCurrent(pendingTask);
                pendingTask.setBusyState(3);
                System.out.println("Open ZIP === " + currentDir);
            }
        } 
        else if (cmd == confirmCommand) {  
        	// Return with summary
            if (!hasSelection() || pathStack.size() <= 1) {
            	return;
            }
             
        	String currentDir = (String)pathStack.lastElement();
        	if(currentDir.charAt(currentDir.length() - 1) == '/') {
        		currentDir = currentDir.substring(0,currentDir.length()-1);
        	}
        	
            currentPath = currentDir;
            // The array is sized to all rows, but only the first selectionCount slots are filled,
            // in row order; for example, flags {true,false,true} over {a,b,c} give {a,c,null} and
            // a count of 2.
            selectedNames = new String[entries.length];
            selectionCount = 0;
            
            for (int j = 0; j < entries.length; j++) 
            {
                if (selectedFlags[j])
                    selectedNames[selectionCount++] = entries[j];
            }
            Display.getDisplay(midlet).setCurrent(pendingTask);
            pendingTask.setBusyState(4);
            
        } 
        else if (cmd == allFilesCommand) {
        	// This ignores the checkbox flags and passes every non-directory entry of the current
        	// directory to onSelected. The drive list has no such entries.
        	if (pathStack.size() <= 1) {
        		return;
        	}
        	String currentDir = (String)pathStack.lastElement();
        	if(currentDir.charAt(currentDir.length() - 1) == '/') {
        		currentDir = currentDir.substring(0,currentDir.length()-1);
        	}
        	
            currentPath = currentDir;
            selectedNames = new String[entries.length];
            selectionCount = 0;
            
            for (int j = 0; j < entries.length; j++) 
            {
            	// currentPath has its trailing '/' removed, so '/' is added back here; each entry
            	// costs one isDirectory call.
            	if(!isDirectory(currentPath + "/" + entries[j])) {
                    selectedNames[selectionCount++] = entries[j];
            	}
            }
            Display.getDisplay(midlet).setCurrent(pendingTask);
            pendingTask.setBusyState(4);
            
        }// end allFilesCommand
		else if (cmd.getCommandType() == Command.BACK) {	// back to parent directory
			// At depth 1, or at depth 2 when the single drive was pushed automatically, Back
			// leaves the browser like Cancel; otherwise one level is popped and reloaded.
			if (pathStack.size() == 1 || (pathStack.size() == 2 && singleRoot)) {
				applySelection();
			} else {
				pathStack.setSize(pathStack.size() - 1);
				Display.getDisplay(midlet).setCurrent(pendingTask);
				pendingTask.setBusyState(2);
			}
		} 
    }// end CommandAction

    
    /**
     * Returns false on any exception, as well as when the store itself reports failure.
     */
    public static boolean createFile(String fileName)
    {
        try {
        	return fileSystem.createFile(fileName);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean deleteFile(String fileName) {
        try {
        	return fileSystem.delete(fileName);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Returns the first drive from listRoots; SkinChooser builds its skins folder path on it.
     */
    public static String getRootPath() {
    	return fileSystem.listRoots()[0];
    }
    
    public static Image getTypeIcon(String fileName) 
    {
        return getIconForType(getFileType(fileName));
    }
    
    public static Image getIconForType(int typeId) 
    {
        // Ids outside 0..ICON_COUNT-1 become 0, so the -1 from getFileType shows the unknown icon.
        if (typeId < 0 || typeId > ICON_COUNT - 1) {
            typeId = 0;
        }
        // Icons load on first request and are cached in the static typeIcons. If loading fails,
        // the slot stays null, null is returned and the next call tries again.
        try {
            switch (typeId) {
                case TYPE_WAV: if (typeIcons[TYPE_WAV] == null)
                                typeIcons[TYPE_WAV] = Image.createImage("/icons/wav.png"); break;
                case TYPE_MID: if (typeIcons[TYPE_MID] == null)
                                typeIcons[TYPE_MID] = Image.createImage("/icons/mid.png"); break;
                case TYPE_AMR: if (typeIcons[TYPE_AMR] == null)
                                typeIcons[TYPE_AMR] = Image.createImage("/icons/amr.png"); break;
                case TYPE_IMY: if (typeIcons[TYPE_IMY] == null)
                    typeIcons[TYPE_IMY] = Image.createImage("/icons/imy.png"); break;
                case TYPE_AAC: if (typeIcons[TYPE_AAC] == null)
                                typeIcons[TYPE_AAC] = Image.createImage("/icons/aac.png"); break;
                case TYPE_MP3: if (typeIcons[TYPE_MP3] == null)
                                typeIcons[TYPE_MP3] = Image.createImage("/icons/mp3.png"); break;
                case TYPE_MP4: if (typeIcons[TYPE_MP4] == null)
                                typeIcons[TYPE_MP4] = Image.createImage("/icons/mp4.png"); break;
                case TYPE_3GP: if (typeIcons[TYPE_3GP] == null)
                                typeIcons[TYPE_3GP] = Image.createImage("/icons/3gp.png"); break;
                case TYPE_LRC: if (typeIcons[TYPE_LRC] == null)
                    typeIcons[TYPE_LRC] = Image.createImage("/icons/lrc.png"); break;
                case TYPE_TXT: if (typeIcons[TYPE_TXT] == null)
                   typeIcons[TYPE_TXT] = Image.createImage("/icons/txt.png"); break;             
                case TYPE_ZIP: if (typeIcons[TYPE_ZIP] == null)
                    typeIcons[TYPE_ZIP] = Image.createImage("/icons/zip.png"); break;
                // Only id 0 reaches this branch, since ids 1 to 11 each have a case.
                default :     if (typeIcons[0] == null)
                                typeIcons[0] = Image.createImage("/icons/unknow.png");
                }
            } catch (Exception ignored) {}
            return typeIcons[typeId];
    }
    
    public Displayable getReturnScreen()	{ return returnScreen; }
    
    //--------service---------
    
    /**
     * Create actual file system to use based on detected capabilities.
     * @return a FileStore implementation, or null when the device has no FileConnection support.
     */
    public static FileStore createFileSystem() {
        try
        {
        	// Probing the class by name means FileStorage is only built on devices that have the
        	// API; a ClassNotFoundException lands in the catch and yields null.
        	Class.forName("javax.microedition.io.file.FileConnection"); 
            return new FileStorage();
        }catch (Exception e) {
        	return null;
        }
    }
    
    /** Tests if the path names a directory. */
    public static boolean isDirectory(String path) {
    	// Any exception counts as "not a directory", so callers treat an entry they cannot check
    	// as a file.
    	boolean ret = false;
    	try {
    		ret = fileSystem.isDirectory(path); 
    	} catch (Exception e) {}
        return ret;
    }
    
    public static boolean fileExists(String path) {
    	boolean ret = false;
    	try {
    		ret = fileSystem.exists(path);
    	} catch (Exception e) {}
        return ret;
    }
    
    /** Tests if the checkbox list has at least one selection. */
    private boolean hasSelection() {
    	for (int i = 0; i < selectedFlags.length; i++) {
    		if (selectedFlags[i])
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Returns null when the listing throws; SkinChooser checks for that.
     */
    public static String[] listDirectory(String path) {
    	String[] strs = null;
    	try {
    		strs = fileSystem.listFiles(path);
    	} catch (Exception e) {}
    	return strs;
    }
    
    /** Toggles a single entry off/on, clear flag and update icon */
    private void toggleSelection(int i) 
    {
    	// Adding a trailing '/' before entries[i] gives the full path that isDirectory tests.
    	String currentDir = (String)pathStack.lastElement();
    	if(currentDir.charAt(currentDir.length() - 1) != '/') {
    		currentDir += "/";
    	}
    	// Only file rows below the drive list can be marked; the else branch forces directory and
    	// drive rows off, which selectAll and applySelection rely on.
    	if(pathStack.size() > 1 && !isDirectory(currentDir + entries[i])) { 
    		selectedFlags[i] = !selectedFlags[i];
            set(i, entries[i], selectedFlags[i] ? checkedIcon : getTypeIcon(entries[i]));
    	} else {     // handle root  directors
    		selectedFlags[i] = false;
    	}
    }
    
    // ------------------implementation------------------------------------------- 
    
    private static class PendingAction extends BusyCanvas 
    {
    	private final FileBrowser browser;
        
        private PendingAction(FileBrowser owner) 
        	{ browser = owner; }
        
        public void performWork() 
        {
            // Each branch resets the state to 0 before it starts working, so a later performWork
            // finds nothing to repeat.
            if (getBusyState() == 2)
            {
                setBusyState(0);
                browser.reloadCurrentDirectory();
                Display.getDisplay(browser.midlet).setCurrent(browser);
            }
            else if(getBusyState() == 3)
            {
                setBusyState(0);
                browser.openZip();
                Display.getDisplay(browser.midlet).setCurrent(browser);
            }
            else if (getBusyState() == 4)
            {
            	setBusyState(0);
                // Passes the fields that commandAction set, then applySelection clears the marks
                // and switches to returnScreen.
                browser.onSelected(browser.currentPath, browser.selectedNames, browser.selectionCount);
                browser.applySelection();
            }
            else if (getBusyState() == 5)
            {
                setBusyState(0);
                browser.onFileChosen(browser.currentPath, browser.selectedNames[0]);
                browser.applySelection();
            }
        }
    }
    
    public void setReturnScreen(Displayable cur) {
    	returnScreen = cur;
    }
    public void stopRunning() {
    	pendingTask.stopRunning();
    }
    
    /**Update entries to current directory */
    public void reloadCurrentDirectory() {
    	// lastCount is the row count of the previous listing, which lets updateItems reuse those
    	// rows.
    	int lastCount = 0;
    	String currentDir = (String)pathStack.lastElement();
       	try{
	    	if(entries != null) {
	    		lastCount = entries.length;
	    	}
	       	
			// An exact match of the sentinel selects the drive list.
			if(currentDir.equals(rootLabel)) {
				entries = fileSystem.listRoots();
			} else {
				entries = fileSystem.listFiles(currentDir);
			}
        	selectedFlags = new boolean[entries.length];
    	}catch(Exception e) {
    		// A folder that cannot be listed shows no rows, rather than the last listing's.
    		entries = new String[0];
    		selectedFlags = new boolean[0];
    	}

    	updateItems(entries, lastCount);
    }
    
    //-----------update items if needed -----------
    private void updateItems(String[] it, int lastCount) {
	  	try {
		  	int i = 0;
	        String currentDir = (String)pathStack.lastElement();
	        if(currentDir.charAt(currentDir.length() - 1) != '/') {
	        	currentDir += "/";
	        }
	
	    	int cnt = 0;
	    	if (it!=null) {
	    	    cnt = it.length;
	    	}
	    	
	        // Rows are deleted from the end backwards so earlier indices stay valid; for example,
	        // with 5 old rows and 3 new ones, rows 4 and 3 are deleted and rows 0–2 are
	        // overwritten.
	        for (i = lastCount - 1; i >= cnt; i--)  // delete surplus rows
	        {
	        	delete(i);
	        	
	        }
	        
	        for (i = 0; i < lastCount && i < cnt; i++)  // reuse existing rows
	        {
	            // At the drive list every row gets the drive icon, with no directory test.
	            if(pathStack.size() <= 1) {
	               set(i, it[i], driveIcon);
	            } 
	            else if(isDirectory(currentDir + it[i])) {
	        		set(i, it[i], folderIcon);
	        	} 
	        	else {
	        		set(i, it[i], getTypeIcon(it[i]));
	        	}
	        }
	        	
	        // Rows beyond the old count are appended; for example, with 2 old rows and 4 new ones,
	        // rows 0 and 1 are set and rows 2 and 3 are appended.
	        for (i = lastCount; i < cnt; i++) 
	        {
	            if (pathStack.size() <= 1)
	            	append(it[i], driveIcon);
	        	else if(isDirectory(currentDir+it[i])) {
	        		append(it[i], folderIcon);
	        	} else {
	        		append(it[i], getTypeIcon(it[i]));
	        	}
	        }
	        
	        // restore selection index
	        i = selectionHistory[pathStack.size()];
	        // An index beyond the new row count is ignored and the list's default selection stays.
	        if(cnt > 0 && i >= 0 && cnt > i)
	        	setSelectedIndex(i, true);
	       
	        // The title is the top path with a trailing '/', which is "_Root/" at the drive list.
	        this.setTitle(currentDir);
	  	}catch(Exception e) {}
    }
    
    /**
     * Reached through state 3 after a ZIP path has been pushed; the body is empty in this class.
     */
    public void openZip() {}
} // end class FileBrowser
