/*
 * Holds one instance of each screen, builds most of them the first time they are shown, and
 * switches the display between them. The constructor sets the static instance, creates a file
 * under the first storage root, loads strings and builds the lyric page and main screen, so
 * startApp can show the main screen at once. Other screens reach the app and its screens through
 * ElsaRex.instance. exitApp runs destroyApp, which releases the lyric page, main screen and lyric
 * list and drops the other references, then notifies the platform.
 */
package elsarex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

////////////////////////////////////////////////////////////////////////////
// 应用程序主类：
//  1. 负责切换各个屏幕
//  2. 退出应用程序
////////////////////////////////////////////////////////////////////////////
public class ElsaRex extends MIDlet {
    /**
     * Set in the constructor and cleared by exitApp, so code that runs after exit sees null here.
     */
    static ElsaRex instance;

    MainScreen mainScreen; // 主菜单
    FileListForm fileListForm;
    EbookCanvas lyricPageScreen; // 歌词页面
    LyricListScreen lyricListScreen; // 歌词列表
    SettingsForm settingsForm;
    PageJumpForm pageJumpForm;
    PlaylistNameBox playlistNameBox; // 播放列表名字
    MainMenu mainMenu;
    SmsComposer smsComposer;
    TextInputScreen textInputScreen; // 留言输入
    SkinChooser skinChooser;
    Alert alert;

    //默认构造函数，负责初始化
    public ElsaRex() {
        // Assigned before any screen is built, so later code can reach the running app through the
        // static field.
        instance = this;

        // Any failure inside is absorbed by its empty catch, so startup goes on even without
        // storage.
        createLyricFile(); // 创建文件_ly_.txt

        // Strings are loaded before screens are built, because screen labels and titles (as in
        // LyricListScreen) are read from LocalizedStrings fields.
        LocalizedStrings.loadLanguages(); // 加载字符串
        lyricPageScreen = new EbookCanvas(); //新建歌词页面
        mainScreen = new MainScreen(); //新建主页面
    }

    // 退出
    public void destroyApp(boolean unconditional) {
        // Each reference is set to null after its release call, so a second destroyApp skips that
        // call.
        if (lyricPageScreen != null) {
            lyricPageScreen.shutdown();
            lyricPageScreen = null;
        }

        if (mainScreen != null) {
            mainScreen.release();
            mainScreen = null;
        }

        if (lyricListScreen != null) {
            lyricListScreen.stopActionHandler();
            lyricListScreen = null;
        }

        pageJumpForm = null;
        settingsForm = null;
        skinChooser = null;
        fileListForm = null;
        smsComposer = null;
        textInputScreen = null;
        mainMenu = null;
        playlistNameBox = null;
    }

    // 暂停
    public void pauseApp() {
    }

    //在第一个根目录下创建 Other/_ly_.txt
    private void createLyricFile() {
        try {
            // 获取文件存储根目录
            FileStorage fileStorage = new FileStorage();
            String[] rootDirectories = fileStorage.listRoots();

            //检测文件 ./Other/_ly_.txt
            if (!fileStorage.exists(rootDirectories[0] + "Other/_ly_.txt"))
                //创建 ./Other/_ly_.txt
                fileStorage.createFile(rootDirectories[0] + "Other/_ly_.txt");
        } catch (Exception e) {}
    }

    //退出程序
    public static void exitApp() {
        // destroyApp runs before notifyDestroyed so screens are released while the app is still
        // alive. The static field is cleared last.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    // 显示消息对话框
    public void showAlert(String message, Displayable nextScreen) {
        // One alert is reused, and only its text changes per call.
        if (alert == null) {
            alert = new Alert(LocalizedStrings.alertTitle, "", null, AlertType.CONFIRMATION);
        }

        alert.setString(message);
        // The alert is shown first, and the display moves to nextScreen once the alert is
        // dismissed.
        Display.getDisplay(this).setCurrent(alert, nextScreen);
    }

    public void showPageJump() {
        if (pageJumpForm == null)
            pageJumpForm = new PageJumpForm();

        Display.getDisplay(this).setCurrent(pageJumpForm);
    }

    // 显示播放列表名字界面
    public void showPlaylistName() {
        if (playlistNameBox == null)
            playlistNameBox = new PlaylistNameBox();

        Display.getDisplay(this).setCurrent(playlistNameBox);
    }

    //显示歌词页面
    public void showLyricPage(int mode) {
        if (lyricPageScreen == null)
            lyricPageScreen = new EbookCanvas();

        Display.getDisplay(this).setCurrent(lyricPageScreen);
        // The mode is switched after the canvas becomes current.
        lyricPageScreen.switchMode(mode);
    }

    //显示留言输入界面
    public void showTextInput() {
        if (textInputScreen == null)
            textInputScreen = new TextInputScreen();

        Display.getDisplay(this).setCurrent(textInputScreen);
    }

    public void showSmsComposer() {
        if (smsComposer == null)
            smsComposer = new SmsComposer();

        Display.getDisplay(this).setCurrent(smsComposer);
    }

    //显示主界面
    public void showMain() {
        if (mainScreen == null)
            mainScreen = new MainScreen();

        Display.getDisplay(this).setCurrent(mainScreen);
    }

    //打开指定名字的歌词列表
    public void openLyricList(String listName, int listIndex) {
        if (lyricListScreen == null)
            lyricListScreen = new LyricListScreen();

        // The display is not changed here. openList shows the busy canvas, and its handler shows
        // the list once loading ends.
        lyricListScreen.openList(listName, listIndex);
    }

    public void showFileList(boolean refreshList) {
        if (fileListForm == null)
            fileListForm = new FileListForm();

        // When refreshList is true the contents are reloaded before showing. The play path in
        // LyricListScreen passes true.
        if (refreshList)
            fileListForm.reloadList();

        Display.getDisplay(this).setCurrent(fileListForm);
    }

    public void showMainMenu() {
        if (mainMenu == null)
            mainMenu = new MainMenu();

        Display.getDisplay(this).setCurrent(mainMenu);
        System.gc();
    }

    public void showSettings() {
        if (settingsForm == null)
            settingsForm = new SettingsForm();

        Display.getDisplay(this).setCurrent(settingsForm);
        // Settings are copied into the form on every show, not only when it is created, so the
        // form shows the current values.
        settingsForm.populateFromSettings();
    }

    public void showSkinChooser() {
        if (skinChooser == null)
            skinChooser = new SkinChooser();

        Display.getDisplay(this).setCurrent(skinChooser);
    }

    //默认入口
    public void startApp() {
        // Relies on the constructor having built mainScreen.
        Display.getDisplay(this).setCurrent(mainScreen);
    }
}
