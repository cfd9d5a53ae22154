/*
 * Shows one lyric list as an implicit List and keeps the info and name of each row in two parallel
 * arrays. When the list being viewed is the one the main screen is playing, edits are forwarded to
 * the main screen and additions rebuild the rows from it. Otherwise the arrays are edited here and
 * saved later. Loading, saving and playing are queued by showing the ActionHandler canvas and
 * setting its busy state; its performWork then runs state 3 (load), 1 (save and return) or 2
 * (play). The dirty flag records edits that have not been saved or played.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

////////////////////////////////////////////////////////////////////////////
// 歌词列表窗口：
//   播放列表，选择歌词，编辑列表，删除歌词，向上移动歌词，
//   向下移动歌词，将当前列表下歌词清空，返回
////////////////////////////////////////////////////////////////////////////
public class LyricListScreen extends List implements CommandListener {
    /**
     * performWork acts on the busy state and resets it to 0 before doing the work. State 0 matches
     * no branch, so a later call with no new request does nothing.
     */
    private static class ActionHandler extends BusyCanvas {
        private final LyricListScreen owner;

        private ActionHandler(LyricListScreen outer) {
            owner = outer;
        }

        public void performWork() {
            if (getBusyState() == 1) {
                setBusyState(0);
                // State 1 saves the first size() rows under currentList. currentList is then set
                // to the playing list's name before the file list is shown.
                ElsaRex.instance.mainScreen.saveList(owner.lyricKeys, owner.lyricTexts,
                    owner.size(), owner.currentList);
                owner.currentList = owner.playingListName;
                ElsaRex.instance.showFileList(false);

                owner.dirty = false;
            } else if (getBusyState() == 2) {
                setBusyState(0);
                // State 2 makes this list the playing one, selects the entry index given to
                // openList, and returns to a reloaded file list.
                owner.playingListName = owner.currentList;
                ElsaRex.instance.mainScreen.setPlayingList(owner.lyricKeys, owner.lyricTexts,
                    owner.size(), owner.currentList);

                ElsaRex.instance.mainScreen.selectEntry(owner.lyricIndex);

                ElsaRex.instance.showFileList(true);
                owner.dirty = false;
            } else if (getBusyState() == 3) {
                setBusyState(0);
                // State 3 fills the rows for currentList, then shows this screen in place of the
                // busy canvas.
                owner.reloadList(owner.currentList);

                Display.getDisplay(ElsaRex.instance).setCurrent(ElsaRex.instance.lyricListScreen);
            }
        }
    } // 内部类结束


    private Command playCommand; // 播放当前列表
    private Command editCommand; // 编辑列表
    private Command clearCommand; // 将当前列表下歌词清空
    private Command deleteCommand; // 删除选中的歌词
    private Command moveDownCommand; // 向下移动选中的歌词
    private Command selectCommand; // 选择歌词
    private Command backCommand; // 返回
    private Command moveUpCommand; // 向上移动选中的歌词
    /**
     * Refreshed from the main screen on every command and reload, then compared with currentList
     * to choose which mode to use.
     */
    private String playingListName="";
    /**
     * Entry index passed to openList, selected on the main screen when this list is played.
     */
    private int lyricIndex;
    /**
     * Full list name: MainScreen.lyricsDir followed by the name given to openList.
     */
    private String currentList="";
    /**
     * The name without the prefix, used in the title.
     */
    private String titleBase;
    /**
     * Set by every edit, cleared after a save or play. The save-and-back command skips saving
     * while it is false.
     */
    private boolean dirty=false;
    private ActionHandler actionHandler;

    // 歌词列表的存档位置信息
    private String[] lyricKeys;
    private String[] lyricTexts;
    private int maxLyrics = 60;//默认值


    /////////////////////////////////////////////////////////////////////////////
    // 功能：
    //    初始化歌词标题列表
    // 输出：
    //     无
    /////////////////////////////////////////////////////////////////////////////
    public LyricListScreen() {
        super(LocalizedStrings.listTitle, List.IMPLICIT);

        // Capacity is fixed here. addLyricRow drops rows once size() reaches maxLyrics.
        lyricKeys = new String[maxLyrics];
        lyricTexts = new String[maxLyrics];

        actionHandler = new ActionHandler(this);
        setCommandListener(this);

        // playCommand
        playCommand = new Command(LocalizedStrings.playLabel, Command.OK, 1);
        addCommand(playCommand);

        // selectCommand
        selectCommand = new Command(LocalizedStrings.selectLabel, Command.SCREEN, 2);
        addCommand(selectCommand);

        // editCommand
        editCommand = new Command(LocalizedStrings.addSongsLabel, Command.ITEM, 3);
        addCommand(editCommand);

        // deleteCommand
        deleteCommand = new Command(LocalizedStrings.deleteLabel, Command.ITEM, 4);
        addCommand(deleteCommand);

        // moveUpCommand
        moveUpCommand = new Command(LocalizedStrings.moveUpLabel, Command.ITEM, 5);
        addCommand(moveUpCommand);

        // moveDownCommand
        moveDownCommand = new Command(LocalizedStrings.moveDownLabel, Command.ITEM,
                6);
        addCommand(moveDownCommand);

        // clearCommand
        clearCommand = new Command(LocalizedStrings.clearLabel, Command.ITEM, 7);
        addCommand(clearCommand);

        // backCommand
        backCommand = new Command(LocalizedStrings.saveAndBackLabel, Command.ITEM, 8);
        addCommand(backCommand);

        // 返回键
        addCommand(new Command(LocalizedStrings.backLabel, Command.BACK, 98));
    }

    /////////////////////////////////////////////////////////////////////////////
    // 功能：
    //    向列表中添加一首歌词
    // 输入：
    //    @param lyricInfo : 歌词信息
    //    @param lyricName : 歌词名字
    // 输出：
    //    无
    /////////////////////////////////////////////////////////////////////////////
    public void appendLyric(String lyricInfo,String lyricName) {
        // When viewing the playing list the row is not added here. The list is rebuilt from the
        // main screen, so the new lyric appears only if the main screen already holds it.
        if (currentList.equals(ElsaRex.instance.mainScreen.getPlayingListName())) {
            reloadList(currentList);
        } else {
            // 向当前列表中添加歌词标题信息
            addLyricRow(lyricInfo,lyricName);
            // 更新列表的标题
            updateTitle();
        }

        dirty = true;
    }

    //向列表中批量加入歌词
    public void appendLyrics(String lyricInfo, String[] lyricNames,int nLyrics) {
        if (currentList.equals(ElsaRex.instance.mainScreen.getPlayingListName())) {
            reloadList(currentList);
        } else {
            // With null names no rows are added, but the title is still refreshed and dirty is
            // set. nLyrics must not exceed lyricNames.length.
            if (lyricNames != null) {
                for (int i = 0; i < nLyrics; i++) {
                    addLyricRow(lyricInfo,lyricNames[i]);
                }
            }
            updateTitle();// 更新列表的标题
        }

        dirty = true;
    }

    //向歌词列表加入歌词
    private void addLyricRow(String lyricInfo,String lyricName) {
        // Only file types 1 to 8 are accepted. With 60 rows, size() is 60 and the row is skipped,
        // yet dirty is still set.
        int lyricType = FileBrowser.getFileType(lyricName);// 根据歌词名字判断属于什么类型
        int nLyrics = size();// 当前列表的长度
        if ((nLyrics < maxLyrics) && (lyricType >= 1)
                && (lyricType <= 8)) {

            // Writing at index size() keeps both arrays aligned with the List row that append
            // creates.
            lyricKeys[nLyrics] = lyricInfo;// 歌词信息
            lyricTexts[nLyrics] = lyricName;// 歌词名字
            append(lyricTexts[nLyrics], FileBrowser.getIconForType(lyricType));// 在列表末尾添加一首歌词标题
        }
        dirty = true;
    }

    //处理歌词列表的操作事件
    public void commandAction(Command command, Displayable displayable) {
        // This is -1 when the list is empty.
        int selectedIndex = getSelectedIndex();//当前选中的下标
        playingListName = ElsaRex.instance.mainScreen.getPlayingListName();// 正在播放的列表名字

        // The BACK-type command leaves without saving, and dirty keeps its value.
        if (command.getCommandType() == Command.BACK) {
            ElsaRex.instance.showFileList(false);
        } else if (command == backCommand) {
            // Edits to the playing list already went to the main screen, so only another list with
            // edits needs the save state.
            if (currentList.equals(playingListName) || !dirty) {
                ElsaRex.instance.showFileList(false);
            } else {
                // The canvas is made current before its state is set, and performWork does the
                // save.
                Display.getDisplay(ElsaRex.instance).setCurrent(actionHandler);
                actionHandler.setBusyState(1);
            }
        } else if (command == playCommand) {
            Display.getDisplay(ElsaRex.instance).setCurrent(actionHandler);
            actionHandler.setBusyState(2);
        } else if (command.getCommandType() == Command.SCREEN) {
            if (currentList.equals(playingListName)) {

                ElsaRex.instance.mainScreen.playEntry(selectedIndex);
            }
        } else if (command == editCommand) {
            ElsaRex.instance.mainScreen.editList(this);
        } else if (command == moveUpCommand) {
            // Row 0 cannot move up. With selectedIndex 3, rows 2 and 3 swap text and icons, and
            // the same swap goes to the main screen or the local arrays.
            if (selectedIndex > 0) {

                // Icons are looked up again from the swapped names rather than copied.
                String tempText = getString(selectedIndex - 1);
                set(selectedIndex - 1, getString(selectedIndex),
                        FileBrowser.getTypeIcon(getString(selectedIndex)));
                set(selectedIndex, tempText, FileBrowser.getTypeIcon(tempText));

                if (currentList.equals(playingListName)) {
                    ElsaRex.instance.mainScreen.moveEntryUp(selectedIndex);
                } else {
                    String tempInfo = lyricKeys[selectedIndex - 1];
                    lyricKeys[selectedIndex - 1] = lyricKeys[selectedIndex];
                    lyricKeys[selectedIndex] = tempInfo;

                    tempInfo = lyricTexts[selectedIndex - 1];
                    lyricTexts[selectedIndex - 1] = lyricTexts[selectedIndex];
                    lyricTexts[selectedIndex] = tempInfo;
                }

                dirty = true;
            }
        } else if (command == moveDownCommand) {
            // The last row cannot move down. On an empty list, -1 < -1 is false, so nothing
            // happens.
            if (selectedIndex < (size() - 1)) {

                String tempText = getString(selectedIndex + 1);
                set(selectedIndex + 1, getString(selectedIndex),
                        FileBrowser.getTypeIcon(getString(selectedIndex)));
                set(selectedIndex, tempText, FileBrowser.getTypeIcon(tempText));

                if (currentList.equals(playingListName)) {
                    ElsaRex.instance.mainScreen.moveEntryDown(selectedIndex);
                } else {
                    String tempInfo = lyricKeys[selectedIndex + 1];
                    lyricKeys[selectedIndex + 1] = lyricKeys[selectedIndex];
                    lyricKeys[selectedIndex] = tempInfo;

                    tempInfo = lyricTexts[selectedIndex + 1];
                    lyricTexts[selectedIndex + 1] = lyricTexts[selectedIndex];
                    lyricTexts[selectedIndex] = tempInfo;
                }
                dirty = true;
            }

        } else if (command == deleteCommand) {

            // 列表为空时没有可删除的歌词
            if (selectedIndex >= 0) {

                // For a stored list the arrays shift left. With 5 rows and index 1 deleted,
                // entries 2..4 move to 1..3 and slot 4 becomes "".
                if (!currentList.equals(playingListName)) {

                    int nLyrics = size();

                    for (int i = selectedIndex; i < (nLyrics - 1); i++) {
                        lyricKeys[i] = lyricKeys[i + 1];
                        lyricTexts[i] = lyricTexts[i + 1];
                    }

                    lyricKeys[nLyrics - 1] = "";
                    lyricTexts[nLyrics - 1] = "";
                } else {

                    ElsaRex.instance.mainScreen.deleteEntry(selectedIndex);
                }

                delete(selectedIndex);

                dirty = true;
            }

        } else if (command == clearCommand) {

            // Only the playing list is cleared on the main screen. Local arrays keep their old
            // values, but size() becomes 0, so they are ignored and later overwritten.
            if (currentList.equals(playingListName)) {
                ElsaRex.instance.mainScreen.clearEntries();
            }

            deleteAll();

            dirty = true;
        }
    }


    public String getCurrentList() {
        return currentList;
    }

    // 刷新列表
    private void reloadList(String newName) {
        int i = 0;

        // Rows are removed first. The arrays are only overwritten, up to the new count.
        deleteAll();

        playingListName = ElsaRex.instance.mainScreen.getPlayingListName();

        if (newName.equals(playingListName)) {

            // For the playing list, rows are copied from the main screen's entries instead of
            // being loaded from storage.
            int nLyrics = ElsaRex.instance.mainScreen.getEntryCount();

            if (nLyrics > 0) {
                String[] lyricInfo = ElsaRex.instance.mainScreen.getEntryKeys();
                String[] lyricName = ElsaRex.instance.mainScreen.getEntryNames();
                int selectedLyricIndex = ElsaRex.instance.mainScreen.getSelectedEntryIndex();

                for (i=0; i < nLyrics; i++) {
                    lyricKeys[i] = lyricInfo[i];
                    lyricTexts[i] = lyricName[i];
                    append(lyricTexts[i], FileBrowser.getTypeIcon(lyricTexts[i]));
                }

                // Index 0 and out-of-range indices leave the List's default selection.
                if ((selectedLyricIndex > 0) && (selectedLyricIndex < nLyrics)) {
                    setSelectedIndex(selectedLyricIndex, true);
                }
            }
        } else {
            // loadList fills both arrays for newName and returns how many rows it wrote.
            int nLyrics = ElsaRex.instance.mainScreen.loadList(lyricKeys,lyricTexts,newName);

            if (nLyrics > 0) {
                for (i = 0; i < nLyrics; i++) {
                    append(lyricTexts[i], FileBrowser.getTypeIcon(lyricTexts[i]));
                }
            }
        }

        updateTitle(); // 更新标题
    }

    //停止动作处理器
    public void stopActionHandler() {
        actionHandler.stopRunning();
    }


    // 打开指定名字的歌词列表
    public void openList(String lyricName, int lyricIndex) {
        // A null or empty name is ignored and the display stays as it is.
        if (lyricName != null && !lyricName.equals("")) {
            titleBase = lyricName;//保存名字
            currentList = MainScreen.lyricsDir + lyricName;// 列表名字加上前缀
            this.lyricIndex = lyricIndex;
            // 显示遮罩层
            Display.getDisplay(ElsaRex.instance).setCurrent(actionHandler);
            // The state is set after the canvas is shown, and performWork then loads the rows and
            // shows this list.
            actionHandler.setBusyState(3);
        }
    }

    //更新标题：列表名字和歌词数目
    private void updateTitle() {
        // For example, titleBase "Fav" with 3 rows gives "Fav" + countPrefix + "3" + countSuffix.
        setTitle(titleBase + LocalizedStrings.countPrefix + size() + LocalizedStrings.countSuffix);
    }
}
