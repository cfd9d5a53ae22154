package elsarex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Music player screen.
 *
 * Shows the playing list, one row per song, and plays its songs through
 * javax.microedition.media. A list is a ".pl" file in lyricsDir: UTF-8, one
 * entry per line, the directory and the file name joined by '/'.
 */
public class MainScreen extends Canvas implements PlayerListener {

    /* ---------------------------------------------------------------
     *  Playlist files
     * --------------------------------------------------------------- */
    public  static String lyricsDir = FileBrowser.getRootPath() + "Other/elsarex/lists/";
    /**
     * The list that FileBrowser.createFile makes in the constructor when it is missing.
     */
    public  static String blankFile = lyricsDir + "default.pl";

    /**
     * Entries of the playing list. An entry is played from key + "/" + name.
     */
    private  final int maxEntries = 60;
    /**
     * Parallel to entryNames. Only the first entryCount slots are in use, and slots past it may
     * still hold old entries.
     */
    private  String[] entryKeys;
    private  String[] entryNames;
    private  int      entryCount;
    /**
     * This is "" when no list is playing. closeFile resets it, and the title and addEntries
     * compare against it.
     */
    private  String   playingPath;
    /**
     * Set by every edit of the playing list; a changed list is written back when it is closed.
     */
    private  boolean  changed;
    /**
     * Index of the highlighted row. It is 0 when the list is empty.
     */
    private  int      cursor;

    /* ---------------------------------------------------------------
     *  Playback
     * --------------------------------------------------------------- */
    private  Player      player;
    /**
     * The player reads from this stream. stopPlayback closes it after closing the player.
     */
    private  InputStream trackStream;
    /**
     * Index of the entry loaded in the player, -1 when none.
     */
    private  int         loaded;
    /**
     * Kept here because a player's own state is not reliable on every device. Cleared before a
     * player is paused or closed, so the END_OF_MEDIA that some players send then is ignored.
     */
    private  boolean     playing;
    /**
     * Time in ms when playback last started from a stop or a pause. The sleep timer counts
     * duration from here.
     */
    private  long        sleepStart;
    private  int         repeatMode;
    /**
     * Kept from 0 to 100 by the keys, in steps of 10.
     */
    private  int         volume;
    private  Random      random;
    /**
     * MIME types by FileBrowser type 1 to 8.
     */
    private  final String[] mimeTypes = {"", "audio/x-wav", "audio/midi", "audio/amr", "audio/imelody",
                                         "audio/aac", "audio/mpeg", "audio/mp4", "audio/3gpp"};

    /* ---------------------------------------------------------------
     *  Settings, kept in the record store RS_PLAYER
     * --------------------------------------------------------------- */
    private  int     theme;
    private  int     align;
    private  int     background;
    private  boolean scrollOff;
    /**
     * Seconds between timer wakes. This also bounds how late the sleep timer acts: with refresh 10
     * and duration 60, playback stops 60 to 70 s after it starts.
     */
    private  int     refresh;
    /**
     * Sleep timer in seconds, where 0 turns it off. The constructor also passes it to the reader
     * as its timeout.
     */
    private  int     duration;
    private  boolean playAtStart;
    private  int     skinIndex;
    private  String  skinDir;
    private  Image   skinImage;

    /** Background, text and highlight colours of the nine themes. */
    private  final int[] bgColors   = {0xffffff, 0x000000, 0x000066, 0xffffcc, 0xccccff,
                                       0xccffcc, 0xffcccc, 0x333333, 0xffe0b0};
    private  final int[] textColors = {0x000000, 0xffffff, 0xffffff, 0x000000, 0x000000,
                                       0x000000, 0x000000, 0xffff00, 0x000000};
    private  final int[] markColors = {0x99ccff, 0x666666, 0x3333cc, 0xffcc00, 0x9999ff,
                                       0x66cc66, 0xff9999, 0x777700, 0xffaa44};

    private  TimerThread timer;
    private  SongPicker  picker;

    public MainScreen() {
        setFullScreenMode(true);
        entryKeys   = new String[maxEntries];
        entryNames  = new String[maxEntries];
        entryCount  = 0;
        playingPath = "";
        changed     = false;
        cursor      = 0;
        loaded      = -1;
        playing     = false;
        repeatMode  = 0;
        volume      = 50;
        random      = new Random();
        theme       = 0;
        align       = 0;
        background  = 3;
        refresh     = 10;
        duration    = 0;
        skinIndex   = 0;
        skinDir     = "";

        // FileStore cannot make folders, so each missing level of lyricsDir is made here.
        try {
            // i starts past the root path and moves each pass to just after the next '/'. indexOf
            // gives -1 at the end, so i becomes 0 and the loop stops. The folders open as
            // root+"Other/", then root+"Other/elsarex/", then root+"Other/elsarex/lists/", parents
            // before children, so each mkdir makes one level.
            for (int i = FileBrowser.getRootPath().length(); (i = lyricsDir.indexOf('/', i) + 1) > 0; ) {
                FileConnection fc = (FileConnection) Connector.open("file:///" + lyricsDir.substring(0, i));
                if (!fc.exists()) {
                    fc.mkdir();
                }
                fc.close();
            }
        } catch (Exception ex) {
        }
        // Creates blankFile; fails without harm when it is there, as FileListForm relies on.
        FileBrowser.createFile(blankFile);

        String savedList = "";
        RecordStore store = null;
        try {
            // The settings are one record, id 1, written by release in this same field order. A
            // change on either side must change the other.
            store = RecordStore.openRecordStore("RS_PLAYER", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                theme      = in.readInt();
                align      = in.readInt();
                background = in.readInt();
                scrollOff  = in.readBoolean();
                refresh    = in.readInt();
                duration   = in.readInt();
                playAtStart = in.readBoolean();
                repeatMode = in.readInt();
                volume     = in.readInt();
                skinIndex  = in.readInt();
                skinDir    = in.readUTF();
                // Path of the list that was playing at the last exit, or "".
                savedList  = in.readUTF();
            }
        } catch (Exception ex) {
        } finally {
            // When openRecordStore fails, store is null and this catch takes the resulting
            // exception.
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
        // The reader keeps no auto exit of its own; ElsaRex creates it before this screen.
        ElsaRex.instance.lyricPageScreen.setTimeoutSec(duration);
        applySkin(skinIndex, skinDir);

        timer = new TimerThread(this);
        timer.start();

        // savedList stays "" with no record or when no list was playing at exit.
        if (playAtStart && !savedList.equals("")) {
            openFile(savedList);
        }
    }

    /**
     * Repaints the screen every refresh seconds while it is shown, and stops playback once the
     * sleep timer has run out.
     */
    private static class TimerThread extends Thread {
        private final MainScreen screen;
        private boolean active = true;

        private TimerThread(MainScreen screen) {
            this.screen = screen;
        }

        public void run() {
            while (active) {
                try {
                    // The L keeps the product in long.
                    sleep(screen.refresh * 1000L);
                } catch (InterruptedException ie) {
                }
                // Only a playing song is stopped. Resuming resets sleepStart, so the count starts
                // again from the resume.
                if (screen.playing && screen.duration > 0
                        && System.currentTimeMillis() - screen.sleepStart >= screen.duration * 1000L) {
                    screen.stopPlayback();
                }
                // active is checked again because release may clear it during the sleep. The
                // interrupt there ends the sleep early.
                if (active && screen.isShown()) {
                    screen.repaint();
                }
            }
        }
    }

    /**
     * File browser that adds the chosen songs to the list editor it returns to.
     */
    private static class SongPicker extends FileBrowser {
        private final MainScreen owner;

        private SongPicker(MainScreen owner, LyricListScreen list) {
            super(ElsaRex.instance, list, true, false);
            this.owner = owner;
        }

        /**
         * All the files chosen in a folder. The playing list gets them only when the editor shows
         * that same list.
         */
        protected void onSelected(String dirName, String[] fileNames, int count) {
            LyricListScreen list = (LyricListScreen) getReturnScreen();
            owner.addEntries(list, dirName, fileNames, count);
            list.appendLyrics(dirName, fileNames, count);
        }

        protected void onFileChosen(String directory, String fileName) {
            LyricListScreen list = (LyricListScreen) getReturnScreen();
            owner.addEntries(list, directory, new String[] {fileName}, 1);
            list.appendLyric(directory, fileName);
        }
    }

    /**
     * Add the audio files among names to the playing list when the editor shows that list; the
     * same rule as LyricListScreen.addLyricRow.
     */
    private void addEntries(LyricListScreen list, String dir, String[] names, int count) {
        // The playing list mirrors the editor only when both are the same file. Otherwise only the
        // editor's list changes.
        if (!list.getCurrentList().equals(playingPath)) {
            return;
        }
        // Past maxEntries the rest are left out of the playing list, while the editor still gets
        // all of them.
        for (int i = 0; i < count && entryCount < maxEntries; i++) {
            int type = FileBrowser.getFileType(names[i]);
            // Types 1 to 8 are those with a MIME type in mimeTypes.
            if (type >= 1 && type <= 8) {
                entryKeys[entryCount]  = dir;
                entryNames[entryCount] = names[i];
                entryCount++;
                changed = true;
            }
        }
    }

    /* ---------------------------------------------------------------
     *  Names and numbers
     * --------------------------------------------------------------- */

    /**
     * @return the whole number in text, or 0 for an empty or non-numeric text
     */
    public static int parseNumber(String text) {
        try {
            // " 12 " gives 12. A null text throws and also gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public static byte[] encodeName(String name) {
        try {
            return name.getBytes("UTF-8");
        } catch (Exception ex) {
            // Platform default charset, used when UTF-8 is not supported.
            return name.getBytes();
        }
    }

    /**
     * @return the UTF-8 text in data; "" for null, which a record store gives for an empty record
     */
    public static String decodeName(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            return new String(data);
        }
    }

    /* ---------------------------------------------------------------
     *  Lists
     * --------------------------------------------------------------- */

    /**
     * Read the list file at path into keys and names.
     *
     * @return the number of entries read, 0 when the file is missing or empty
     */
    public int loadList(String[] keys, String[] names, String path) {
        int count = 0;
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);
            if (!fc.exists()) {
                fc.close();
                return 0;
            }
            InputStream in = fc.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            fc.close();

            // One entry per line: the key is the part before the last '/', the name the rest.
            String text = decodeName(bytes.toByteArray()) + "\n";
            int lineStart = 0;
            // Lines past the smaller of keys.length and maxEntries are dropped.
            for (int j = text.indexOf('\n'); j >= 0 && count < keys.length && count < maxEntries;
                     j = text.indexOf('\n', lineStart)) {
                String line = text.substring(lineStart, j);
                lineStart = j + 1;
                // Strips the CR, so files with CRLF line ends read the same.
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                // The last '/' splits the line, so a key may hold '/' itself: "E:/Music/a.mp3"
                // gives key "E:/Music" and name "a.mp3". Blank lines and lines without '/' are
                // skipped.
                int slash = line.lastIndexOf('/');
                if (slash >= 0) {
                    keys[count]  = line.substring(0, slash);
                    names[count] = line.substring(slash + 1);
                    count++;
                }
            }
        } catch (Exception ex) {
        }
        // A failure to open or read the file gives 0.
        return count;
    }

    /**
     * Write n entries as the whole content of the list file at path.
     */
    public void saveList(String[] keys, String[] names, int n, String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + path);
            if (fc.exists()) {
                // Truncating means a shorter list leaves no tail of the old content.
                fc.truncate(0);
            } else {
                fc.create();
            }
            OutputStream out = fc.openOutputStream();
            for (int i = 0; i < n; i++) {
                // key + "/" + name per line, the form loadList reads.
                out.write(encodeName(keys[i] + "/" + names[i] + "\n"));
            }
            out.close();
            fc.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Make the list at path the playing list and play its first entry.
     */
    public void openFile(String path) {
        // Closing first saves the previous list, if it changed, while playingPath still names it.
        closeFile();
        playingPath = path;
        entryCount  = loadList(entryKeys, entryNames, path);
        // With an empty list this only stops playback.
        playEntry(0);
    }

    /**
     * Stop playback, save the playing list if it changed, and leave no list playing.
     */
    public void closeFile() {
        // Saving must happen before playingPath is cleared, as saveList writes to it.
        stopPlayback();
        if (changed) {
            saveList(entryKeys, entryNames, entryCount, playingPath);
        }
        changed     = false;
        playingPath = "";
        entryCount  = 0;
        cursor      = 0;
    }

    public String getPlayingListName() {
        return playingPath;
    }

    /**
     * Take n entries as the playing list under path; it is saved when it is closed.
     */
    public void setPlayingList(String[] keys, String[] names, int n, String path) {
        // The previous list is saved before this one replaces it.
        closeFile();
        playingPath = path;
        // More than 60 entries are cut to 60.
        entryCount  = Math.min(n, maxEntries);
        System.arraycopy(keys, 0, entryKeys, 0, entryCount);
        System.arraycopy(names, 0, entryNames, 0, entryCount);
        // Marked changed so the list is written to path when closed, even when it is never edited.
        changed = true;
        playEntry(0);
    }

    public void selectEntry(int index) {
        if (index >= 0 && index < entryCount) {
            cursor = index;
        }
    }

    public int getEntryCount() {
        return entryCount;
    }

    /**
     * The live array. Only the first getEntryCount slots are meaningful, and a caller's writes
     * change the playing list.
     */
    public String[] getEntryKeys() {
        return entryKeys;
    }

    public String[] getEntryNames() {
        return entryNames;
    }

    public int getSelectedEntryIndex() {
        return cursor;
    }

    /**
     * Swap entries i and j, keeping the cursor and the loaded entry on their entries.
     */
    private void swapEntries(int i, int j) {
        String key = entryKeys[i];
        entryKeys[i] = entryKeys[j];
        entryKeys[j] = key;
        String name = entryNames[i];
        entryNames[i] = entryNames[j];
        entryNames[j] = name;
        // Cursor and loaded follow their entries: cursor 3 with swap(2, 3) becomes 2.
        cursor = cursor == i ? j : cursor == j ? i : cursor;
        loaded = loaded == i ? j : loaded == j ? i : loaded;
        changed = true;
    }

    public void moveEntryUp(int index) {
        if (index > 0 && index < entryCount) {
            swapEntries(index - 1, index);
        }
    }

    public void moveEntryDown(int index) {
        if (index >= 0 && index < entryCount - 1) {
            swapEntries(index, index + 1);
        }
    }

    public void deleteEntry(int index) {
        if (index < 0 || index >= entryCount) {
            return;
        }
        // Stopping first sets loaded to -1, so no other entry takes the mark after the shift.
        if (loaded == index) {
            stopPlayback();
        }
        for (int i = index; i < entryCount - 1; i++) {
            entryKeys[i]  = entryKeys[i + 1];
            entryNames[i] = entryNames[i + 1];
        }
        entryCount--;
        // Entries below shift up by one: loaded 5 with entry 2 deleted becomes 4.
        if (loaded > index) {
            loaded--;
        }
        // The cursor moves up when a row above it goes, or when its own row was the last. With 3
        // entries, cursor 2 and entry 2 deleted, it becomes 1. An empty list gives 0.
        if (cursor > index || cursor >= entryCount) {
            cursor = Math.max(cursor - 1, 0);
        }
        changed = true;
    }

    public void clearEntries() {
        stopPlayback();
        entryCount = 0;
        cursor     = 0;
        changed    = true;
    }

    /**
     * Show a file browser that adds songs to list.
     */
    public void editList(LyricListScreen list) {
        // One picker is kept. Later calls only change the screen it returns to.
        if (picker == null) {
            picker = new SongPicker(this, list);
        }
        picker.setReturnScreen(list);
        Display.getDisplay(ElsaRex.instance).setCurrent(picker);
    }

    /* ---------------------------------------------------------------
     *  Playback
     * --------------------------------------------------------------- */

    /**
     * Play entry index of the playing list. A song that cannot be opened or started leaves the
     * player stopped.
     */
    public void playEntry(int index) {
        // Read before stopPlayback clears it. It lets the sleep timer run on across songs.
        boolean wasPlaying = playing;
        stopPlayback();
        if (index < 0 || index >= entryCount) {
            return;
        }
        cursor = index;
        try {
            // The stream is kept in trackStream so stopPlayback can close it.
            FileConnection fc = (FileConnection) Connector.open("file:///" + entryKeys[index] + "/" + entryNames[index], Connector.READ);
            trackStream = fc.openInputStream();
            fc.close();
            // A type outside mimeTypes throws and lands in the catch below, as an unplayable song.
            player = Manager.createPlayer(trackStream, mimeTypes[FileBrowser.getFileType(entryNames[index])]);
            player.addPlayerListener(this);
            // getControl throws on an unrealized player, so setVolume must come after realize.
            player.realize();
            player.prefetch();
            // Set before start so the "> " mark and END_OF_MEDIA handling know the entry.
            loaded = index;
            setVolume();
            // The sleep timer counts from the moment playback starts, not from each song.
            if (!wasPlaying) {
                sleepStart = System.currentTimeMillis();
            }
            // Set before start because playerUpdate ignores END_OF_MEDIA while playing is false,
            // and a short song can end right after start.
            playing = true;
            player.start();
        } catch (Exception ex) {
            // This leaves no player and loaded at -1. The cursor stays on the failed entry.
            stopPlayback();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * true resumes the loaded song, or plays the cursor entry when none is loaded; false pauses.
     */
    public void setPlaying(boolean play) {
        try {
            if (!play) {
                playing = false;
                if (player != null) {
                    player.stop();
                }
            } else if (player == null) {
                // Nothing is loaded, so the cursor entry starts. An empty list does nothing.
                playEntry(cursor);
            } else if (!playing) {
                // Resuming starts the sleep timer's count again.
                sleepStart = System.currentTimeMillis();
                playing = true;
                player.start();
            }
        } catch (Exception ex) {
            stopPlayback();
        }
    }

    /**
     * Stop and close the player.
     */
    public void stopPlayback() {
        // The field is cleared before close, so an event from the closing player fails the p !=
        // player check in playerUpdate.
        Player p = player;
        playing = false;
        player  = null;
        loaded  = -1;
        try {
            if (p != null) {
                p.close();
            }
        } catch (Exception ex) {
        }
        try {
            if (trackStream != null) {
                trackStream.close();
            }
        } catch (Exception ex) {
        }
        trackStream = null;
    }

    /**
     * Play the cursor entry, or pause and resume it when it is the one loaded.
     */
    public void select() {
        // Only the loaded entry toggles. Any other cursor row starts from its beginning.
        if (player != null && loaded == cursor) {
            setPlaying(!playing);
        } else {
            playEntry(cursor);
        }
    }

    public String getTrackName() {
        return loaded >= 0 ? entryNames[loaded] : "";
    }

    public int getProgressPercent() {
        try {
            long length = player.getDuration();
            // Both times are in microseconds: 45 s of 180 s gives 25. An unknown length (negative)
            // or no player gives 0.
            return length > 0 ? (int)(player.getMediaTime() * 100 / length) : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * @return 0 in order, 1 shuffle, 2 repeat one
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    public void cycleRepeatMode() {
        // Cycles 0 → 1 → 2 → 0.
        repeatMode = (repeatMode + 1) % 3;
    }

    /**
     * At the end of a song the next one plays by the repeat mode.
     */
    public void playerUpdate(Player p, String event, Object eventData) {
        // Only the end of the current player's song counts while playing. Events from a closed or
        // paused player are dropped.
        if (!PlayerListener.END_OF_MEDIA.equals(event) || p != player || !playing) {
            return;
        }
        if (repeatMode == 1) {
            // entryCount is at least 1 here, as a loaded entry exists. The same song may come
            // again.
            playEntry(random.nextInt(entryCount));
        } else if (repeatMode == 2) {
            playEntry(loaded);
        } else if (loaded + 1 < entryCount) {
            playEntry(loaded + 1);
        } else {
            // After the last entry in order, playback ends.
            stopPlayback();
        }
        // So the moved "> " mark and the status show.
        repaint();
    }

    /**
     * Move the cursor up; at the top it wraps round unless scrolling is off.
     */
    public void moveUp() {
        if (cursor > 0) {
            cursor--;
        } else if (!scrollOff && entryCount > 0) {
            cursor = entryCount - 1;
        }
    }

    public void moveDown() {
        if (cursor < entryCount - 1) {
            cursor++;
        } else if (!scrollOff) {
            cursor = 0;
        }
    }

    public void volumeDown() {
        volume = Math.max(volume - 10, 0);
        setVolume();
    }

    public void volumeUp() {
        volume = Math.min(volume + 10, 100);
        setVolume();
    }

    private void setVolume() {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        } catch (Exception ex) {
        }
    }

    /* ---------------------------------------------------------------
     *  Screen
     * --------------------------------------------------------------- */

    protected void paint(Graphics g) {
        int width  = getWidth();
        int height = getHeight();
        // Skin 1 swaps the background and text colours.
        int bg     = skinIndex == 1 ? textColors[theme] : bgColors[theme];
        int fg     = skinIndex == 1 ? bgColors[theme] : textColors[theme];
        Font font  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int rowH   = font.getHeight() + 2;

        g.setColor(bg);
        g.fillRect(0, 0, width, height);
        // Background 1 draws the skin image at the top left, 2 centred and 3 tiled.
        if (skinImage != null && background > 0) {
            int w = skinImage.getWidth();
            int h = skinImage.getHeight();
            if (background == 1) {
                g.drawImage(skinImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (background == 2) {
                g.drawImage(skinImage, (width - w) / 2, (height - h) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                for (int y = 0; y < height; y += h) {
                    for (int x = 0; x < width; x += w) {
                        g.drawImage(skinImage, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        g.setFont(font);
        g.setColor(fg);
        String title = playingPath.equals("") ? LocalizedStrings.noListTitle
                                              : playingPath.substring(playingPath.lastIndexOf('/') + 1);
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, rowH, width, rowH);

        // The rows scroll so that the cursor row stays on screen; the loaded entry is marked "> ".
        int rows  = (height - rowH * 3) / rowH;
        // With 10 rows and cursor 14, first is 5, so rows 5 to 14 show and the cursor row sits at
        // the bottom.
        int first = cursor >= rows ? cursor - rows + 1 : 0;
        for (int i = first; i < entryCount && i < first + rows; i++) {
            int y = rowH * (i - first + 1) + 2;
            String row = (i == loaded ? "> " : "") + entryNames[i];
            int rowWidth = font.stringWidth(row);
            // Align 0 is left, 1 centred and 2 right. Align 3 centres only when the row fits in
            // width - 4, and goes left otherwise.
            int x = align == 1 || (align == 3 && rowWidth < width - 4) ? (width - rowWidth) / 2
                  : align == 2 ? width - 2 - rowWidth : 2;
            if (i == cursor) {
                g.setColor(markColors[theme]);
                g.fillRect(0, y, width, rowH);
                g.setColor(fg);
            }
            g.drawString(row, x, y + 1, Graphics.TOP | Graphics.LEFT);
        }

        String status = (playing ? LocalizedStrings.playingText : LocalizedStrings.stoppedText) + " "
                + (repeatMode == 0 ? LocalizedStrings.inOrderText : repeatMode == 1 ? LocalizedStrings.shuffleText : LocalizedStrings.repeatOneText)
                + " " + LocalizedStrings.volumeText + volume + " " + getProgressPercent() + "%";
        g.drawLine(0, height - rowH - 1, width, height - rowH - 1);
        g.drawString(status, 2, height - rowH + 1, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        // getGameAction throws for a code with no game action. action then stays 0, so only the
        // key code checks apply.
        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        if (keyCode == -6) {
            ElsaRex.instance.showFileList(false);
        } else if (keyCode == -7) {
            ElsaRex.instance.showMainMenu();
        } else if (keyCode == '2' || action == UP) {
            moveUp();
        } else if (keyCode == '8' || action == DOWN) {
            moveDown();
        } else if (keyCode == '4' || action == LEFT) {
            volumeDown();
        } else if (keyCode == '6' || action == RIGHT) {
            volumeUp();
        } else if (keyCode == '5' || action == FIRE) {
            select();
        } else if (keyCode == '7') {
            stopPlayback();
        } else if (keyCode == '*') {
            cycleRepeatMode();
        }
        // Every key repaints, mapped or not.
        repaint();
    }

    /* ---------------------------------------------------------------
     *  Settings and skins
     * --------------------------------------------------------------- */

    public void setTheme(int index) {
        if (index >= 0 && index <= 8) {
            theme = index;
        }
    }

    public int getTheme() {
        return theme;
    }

    public void setAlign(int index) {
        align = index;
    }

    public int getAlign() {
        return align;
    }

    public void setBackground(int index) {
        background = index;
    }

    public int getBackground() {
        return background;
    }

    public void setScrollOff(boolean off) {
        scrollOff = off;
    }

    public boolean isScrollOff() {
        return scrollOff;
    }

    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setDuration(int seconds) {
        duration = seconds;
    }

    public int getDuration() {
        return duration;
    }

    public void setPlayAtStart(boolean play) {
        playAtStart = play;
    }

    public boolean isPlayAtStart() {
        return playAtStart;
    }

    /**
     * 0 is the built-in skin, 1 the built-in skin with background and text colours swapped, and
     * 2 and up the folder skin dir (ending in '/'), whose image is dir + "bg.png".
     */
    public void applySkin(int index, String dir) {
        skinIndex = index;
        skinDir   = dir;
        skinImage = null;
        // Skins 0 and 1 have no image. skinImage stays null and paint uses colours only.
        if (index < 2) {
            return;
        }
        try {
            // dir must end in '/'. A missing or unreadable image leaves skinImage null.
            FileConnection fc = (FileConnection) Connector.open("file:///" + dir + "bg.png", Connector.READ);
            InputStream in = fc.openInputStream();
            skinImage = Image.createImage(in);
            in.close();
            fc.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Stop playback, save the playing list if it changed, end the timer and the browser, and keep
     * the settings for the next run.
     */
    public void release() {
        stopPlayback();
        if (changed) {
            saveList(entryKeys, entryNames, entryCount, playingPath);
            changed = false;
        }
        // active is cleared before the interrupt, so the woken thread leaves its loop without
        // repainting.
        timer.active = false;
        timer.interrupt();
        if (picker != null) {
            picker.stopRunning();
        }

        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Same field order as the constructor reads.
            out.writeInt(theme);
            out.writeInt(align);
            out.writeInt(background);
            out.writeBoolean(scrollOff);
            out.writeInt(refresh);
            out.writeInt(duration);
            out.writeBoolean(playAtStart);
            out.writeInt(repeatMode);
            out.writeInt(volume);
            out.writeInt(skinIndex);
            out.writeUTF(skinDir);
            // playingPath is still set here, as closeFile is not called. The next start reopens
            // this list when playAtStart is set.
            out.writeUTF(playingPath);
            byte[] data = bytes.toByteArray();

            store = RecordStore.openRecordStore("RS_PLAYER", true);
            // Record 1 is replaced when present. Otherwise the first record added to the new store
            // gets id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
        } finally {
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
    }
}
