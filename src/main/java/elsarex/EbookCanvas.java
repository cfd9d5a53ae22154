/*
 * Displays a local text file, an entry of a zip archive or a built-in help text as pages on a
 * full-screen canvas that can be turned to four orientations. The source is read in 512-byte
 * chunks into a 4096-character circular buffer. Each open method sets fileType and fileLength and
 * zeroes the position arrays. reload then fills the buffer with readForward and lays out a page
 * with nextPage. The line and page moves walk lineStarts through the buffer and call readForward
 * or readBackward when they reach an end of the buffered text, while fileOffsets and charStarts
 * record where each chunk begins in bytes and in characters. Key handlers and the background run
 * loop both turn pages, and settings and the reading position are kept in a record store by
 * loadSettings and saveSettings.
 */
package elsarex;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Text/e-book reader canvas.
 *
 * Text is held in a circular character buffer; the file is read in 512 byte
 * chunks and decoded as GB2312 or little-endian UCS-2, depending on the byte
 * order mark found at the start of the file.
 */
public class EbookCanvas extends Canvas implements Runnable {

    /* ---------------------------------------------------------------
     *  Information (display) related fields
     * --------------------------------------------------------------- */
    private  String  dirName;
    /**
     * Inside a zip archive this is the entry name and dirName is the archive path; otherwise it is
     * a file in dirName. getFilePath and the open calls join the two with "/".
     */
    private  String  fileName;
    /**
     * Index 0 to 5 into the font table of setLayout; keyPressed cycles it with (fontIndex + 1) % 6
     * and setFontIndex rejects other values.
     */
    private  int     fontIndex;
    /**
     * Index into bgColors and textColors, which are both seven long; key 0 cycles it modulo
     * bgColors.length.
     */
    private  int     colorScheme;
    /**
     * Auto-page interval in milliseconds, where zero turns auto-paging off. The settings record
     * keeps whole seconds, so 2500 is saved as 2 and loaded back as 2000.
     */
    private  int     pageDelay;

    /**
     * When true, a full line is cut at the width limit even inside a word; when false, the layout
     * methods move the cut to the last space they passed.
     */
    private  boolean wordWrap;
    /**
     * When true, line feeds are dropped while decoding, so lines break only at the width limit.
     */
    private  boolean skipNewlines;

    /* ---------------------------------------------------------------
     *  File position related fields
     * --------------------------------------------------------------- */
    private  int     fileType;
    /**
     * History of chunk boundaries, kept alongside charStarts. Entry 0 is the byte offset of the
     * first buffered character and the last entry is the offset just past the last one. Equal
     * neighbouring entries mark unused slots, which readBackward and readForward look for before
     * shifting.
     */
    private  int[]   fileOffsets;
    /**
     * Byte length of the open source, or 0 when it is unknown. While it is 0, reload reads nothing
     * and lays out no page, and showPage clamps to it.
     */
    private  int     fileLength;

    /**
     * Distance in characters from the start of the buffered text to the top line of the user's
     * file, kept across a switch to the built-in text and stored in settings bytes 16 and 17.
     */
    private  int     textPos;

    /* --- Circular character buffer used to hold text lines --------- */
    public   final int textBufSize  = 4*1024;
    /**
     * Indices wrap modulo textBufSize; the text read so far lies from charStarts[0] up to
     * charStarts[historySize - 1].
     */
    private  char[]  textBuf;

    /**
     * Static, and passed to the built-in text calls and to loadStrings; stored in settings byte
     * 13.
     */
    private  static int language = 0;
    private  static int timeOffset = 0;  // hours added to the clock

    /* --- Saved reading position ------------------------------------ */
    private  int     savedOffset;
    /**
     * Byte offset and top-line distance of the built-in text, set when switchMode leaves text mode
     * 1 and used to reopen that text where it was left.
     */
    private  int     helpOffset;
    private  int     helpPos;

    /* --- Layout / rendering ---------------------------------------- */
    private  int     width, height;
    /**
     * After rotation, boxHeight is the pixel length of one text line and boxWidth the pixel depth
     * that the rows share. In view modes 0 and 2 boxHeight is the screen width and boxWidth the
     * screen height; in modes 1 and 3 they swap.
     */
    private  int     boxWidth, boxHeight;
    /**
     * Length of lineStarts. Every slot past visibleLines holds the start of the next page, which
     * nextPage takes from the last slot, and lineStarts[visibleLines + 1] is read, so visibleLines
     * has to stay at 18 or less.
     */
    private  final int lineSlots = 20;
    /**
     * Number of boundaries in fileOffsets and charStarts. Seven boundaries span at most six
     * chunks, which is at most 3072 characters for 512-byte chunks and so fits in textBuf. reload
     * fills those six chunks with historySize - 1 reads.
     */
    private  final int historySize = 7;
    /**
     * Bytes per read in readForward and readBackward.
     */
    private  final int bufSize   = 512;

    /**
     * showPage and the page counter in the info panel both divide byte offsets by it.
     */
    private  int     bytesPerPage = 256;
    /**
     * Number of text rows, boxWidth / lineHeight: a boxWidth of 240 pixels with lineHeight 17
     * gives 14.
     */
    private  int     visibleLines;
    /**
     * Ranges over 0 to 3. It picks the rotation in drawImage, the key remapping in handleAction
     * and keyPressed, and which screen dimension setLayout uses as the line length.
     */
    private  int     viewMode;
    /**
     * Buffer indices of line starts. Row i runs from lineStarts[i] up to lineStarts[i + 1], so
     * lineStarts[visibleLines] ends the last visible row.
     */
    private  int[]   lineStarts;
    /**
     * Buffer index matching each fileOffsets entry, so charStarts[0] is where the buffered text
     * begins and the last entry is one past its end.
     */
    private  int[]   charStarts;
    private  Font    font;
    /**
     * Pixel pitch between rows, set together with the font in setLayout.
     */
    private  int     lineHeight;

    private  int     elapsedMs;          // milliseconds since last key press
    private  int     timeoutSec;         // auto-exit timeout in seconds

    /**
     * Created in the constructor and started only at the end of initCanvas.
     */
    private  Thread  thread;
    /**
     * Cleared by shutdown, after which run leaves its loop at the end of its current sleep.
     */
    private  boolean running;
    /**
     * True while the canvas is hidden, as set by hideNotify and showNotify; it stops auto-paging
     * and the idle count.
     */
    private  boolean paused;
    /**
     * Flipped by key 3; run turns pages only while it is set.
     */
    private  boolean autoPlay;
    /**
     * Set by nextLine and nextPage when the layout reaches the end of the file with all its bytes
     * read, and cleared by the backward moves. drawText shows the end mark while it holds.
     */
    private  boolean endOfFile;
    /**
     * True until a file is chosen in the picker. It is saved inverted in settings byte 31, and
     * while true loadSettings shows the built-in text.
     */
    private  boolean firstUse;
    /**
     * Set by run before each progress tick so that paint draws only the progress line.
     */
    private  boolean redrawing;

    /**
     * The sign chooses the music-on or music-off message and the size is how many steps the
     * message stays; drawMessage and run each move it one step toward zero.
     */
    private  int     messageTicks;
    /**
     * Last key pressed, reset on release; keyReleased uses it to tell whether '#' was pressed on
     * its own.
     */
    private  int     lastKey;
    /**
     * Set by '#' and cleared on its release; while it is set, the number keys drive the main
     * screen.
     */
    private  boolean shortcutMode;

    /**
     * Square image of side height. Text is drawn into it unrotated, and drawImage turns it onto
     * the screen.
     */
    private  Image   offscreen;
    private  Graphics offGraphics;

    /**
     * Parallel to textColors; colorScheme picks one pair.
     */
    private  int[]   bgColors;
    private  int[]   textColors;

    /**
     * True only while key 1 is held; drawText then shows the info panel in place of the text.
     */
    private  boolean showInfo;
    private  boolean showScrollbar;
    /**
     * Milliseconds of the current auto-page interval already passed, used by drawProgress.
     */
    private  int     autoProgress;

    private  FileStore fileAccess;

    /**
     * Stream of the open zip entry, positioned after the buffered text. readBackward closes it, so
     * readForward then reopens it and skips to fileOffsets[historySize - 1].
     */
    private  InputStream entryStream;
    /**
     * Plays the same role as entryStream for the built-in text.
     */
    private  InputStream helpStream;
    private  ZipReader   zipReader;
    private  ZipEntry    entry;

    /**
     * 32-byte settings record. It holds the version in bytes 0-1, the start offset in bytes 2-5 as
     * base-100 digits, options in bytes 6-15, the top-line distance in bytes 16-17 and the
     * first-use flag in byte 31.
     */
    private  byte[]      cfgBuffer;
    private  RecordStore recordStore;
    /**
     * 1 while the built-in text is shown in place of the user's file, 0 otherwise; switchMode and
     * the picker set it.
     */
    private  int         textMode;
    /**
     * Sleep per loop turn when nothing is animating.
     */
    private  long        pollMs;
    /**
     * Created on first use by showPicker and reused after that; shutdown stops it.
     */
    private  FilePickerScreen picker;

    /**
     * Sets defaults and then calls initCanvas, which loads the settings and may open a file, so
     * every array and field it touches is set first. An exception from initCanvas is printed and
     * not rethrown.
     */
    public EbookCanvas() {
        dirName     = "";
        fileName    = "";
        textBuf     = new char[textBufSize];
        fileOffsets = new int[historySize];
        charStarts  = new int[historySize];
        lineStarts  = new int[lineSlots];
        visibleLines = 6;
        textMode    = 0;

        savedOffset = 0;
        textPos     = 0;
        helpOffset  = 0;
        helpPos     = 0;
        endOfFile   = false;

        lineHeight  = 17;
        // Seven colour pairs, indexed together by colorScheme.
        bgColors    = new int[]{0xffffff, 0x000000, 0x000066,
                                0xffff00, 0xccccff, 0x77ff77, 0xffff66};
        textColors  = new int[]{0x000000, 0xffffff, 0xffffff,
                                0x000000, 0x000000, 0x000000, 0x000000};

        colorScheme   = 0;
        showInfo      = false;
        showScrollbar = false;

        skipNewlines  = false;
        wordWrap      = false;
        redrawing     = false;

        autoProgress  = 0;
        autoPlay      = false;
        pageDelay     = 0;

        messageTicks  = 0;
        lastKey       = 0;
        shortcutMode  = false;

        timeoutSec    = 0;
        elapsedMs     = 0;

        paused        = true;
        running       = false;
        thread        = new Thread(this);
        pollMs        = 1000L;

        fontIndex     = 0;
        viewMode      = 0;

        firstUse      = true;
        // Created before initCanvas, because loadSettings checks that the saved file exists.
        fileAccess    = FileBrowser.createFileSystem();
        cfgBuffer     = new byte[32];

        zipReader     = null;
        entry         = null;
        entryStream   = null;
        helpStream    = null;

        try {
            initCanvas();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load the saved settings and the last opened file from the record store.
     */
    private void loadSettings() {
        try {
            String savedDir  = "";
            String savedFile = "";

            // Opened with the create flag set, so the first run makes an empty store.
            recordStore = RecordStore.openRecordStore("RS_EBOOKV025", true);
            // A fresh store gets the current cfgBuffer as record 1, so later reads and
            // setRecord(1) have a record to use; otherwise record 1 replaces cfgBuffer.
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(cfgBuffer, 0, cfgBuffer.length);
            } else {
                cfgBuffer = recordStore.getRecord(1);
            }

            // Read as two base-100 digits, so bytes 0 and 4 give version 4. A freshly made buffer
            // reads as version 0, so records 2 and 3 are not read.
            int version = cfgBuffer[0] * 100 + cfgBuffer[1];

            colorScheme   =  cfgBuffer[6];
            skipNewlines  = (cfgBuffer[7]  != 0);
            // Stored in whole seconds.
            pageDelay     = cfgBuffer[8]  * 1000;
            fontIndex     = cfgBuffer[9];
            wordWrap      = (cfgBuffer[10] != 0);
            viewMode      = cfgBuffer[11];
            showScrollbar = (cfgBuffer[12] != 0);
            language      = cfgBuffer[13];
            endOfFile     = (cfgBuffer[14] != 0);
            timeOffset    = cfgBuffer[15];
            // Byte 16 holds the hundreds, so bytes 1 and 6 give 106.
            textPos       = cfgBuffer[16] * 100  + cfgBuffer[17];

            firstUse = (cfgBuffer[31] == 0);
            // Needs the font and screen sizes. Its reload returns at once here because fileType is
            // still 0.
            setLayout(fontIndex, viewMode);

            fileName = "";
            dirName  = "";

            if (version >= 3) {
                savedDir  = MainScreen.decodeName(recordStore.getRecord(2));
                savedFile = MainScreen.decodeName(recordStore.getRecord(3));
            }

            // TYPE_ZIP marks the saved directory as a zip archive. The entry is then opened later
            // by restoreLast without a file-existence check.
            if (FileBrowser.getFileType(savedDir) == FileBrowser.TYPE_ZIP) {
                System.out.println("ZIP = " + savedDir);
                System.out.println("fname = " + savedFile);
                dirName  = savedDir;
                fileName = savedFile;
            } else {
                try {
                    // For plain files the name is kept only if the file exists. An
                    // exception leaves both names empty.
                    if (fileAccess.exists(savedDir + "/" + savedFile)) {
                        dirName  = savedDir;
                        fileName = savedFile;
                    }
                } catch (Exception ex) {
                }
            }

            System.out.println("firstuse === " + firstUse);

            // On first use switchMode(1) shows the built-in text; later runs reopen the saved file
            // at its saved place.
            if (firstUse) {
                switchMode(1);
            } else {
                restoreLast();
            }
        } catch (Exception ex) {
        } finally {
            // recordStore may be null if opening it failed; the inner catch absorbs that.
            try { recordStore.closeRecordStore(); } catch (Exception ex) { }
        }
    }

    /**
     * Persist the current user settings to the record store.
     */
    private void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore("RS_EBOOKV025", true);
            // Counted before any write, so the code below can choose between replacing and
            // appending records 2 to 4.
            int recordCount = recordStore.getNumRecords();

            final int CONFIG_VERSION = 4;
            // Stored as two base-100 digits, so version 4 is written as 0 and 4.
            cfgBuffer[0] = (byte)(CONFIG_VERSION / 100);
            cfgBuffer[1] = (byte)(CONFIG_VERSION % 100);

            // File offset of the start of the buffered text; in text mode 1 the book's, which
            // switchMode keeps in savedOffset.
            int bookOffset = textMode == 1 ? savedOffset : fileOffsets[0];
            // Split into four base-100 digits: 1234567 becomes 1, 23, 45 and 67, which restoreLast
            // multiplies back into 1234567.
            cfgBuffer[2] = (byte)( bookOffset / 1000000);
            cfgBuffer[3] = (byte)((bookOffset / 10000) % 100);
            cfgBuffer[4] = (byte)((bookOffset / 100) % 100);
            cfgBuffer[5] = (byte)( bookOffset % 100);

            cfgBuffer[6]  = (byte) colorScheme;
            cfgBuffer[7]  = (byte)(skipNewlines ? 1 : 0);
            // Truncated to whole seconds.
            cfgBuffer[8]  = (byte)(pageDelay / 1000);
            cfgBuffer[9]  = (byte) fontIndex;
            cfgBuffer[10] = (byte)(wordWrap ? 1 : 0);
            cfgBuffer[11] = (byte) viewMode;
            cfgBuffer[12] = (byte)(showScrollbar ? 1 : 0);
            cfgBuffer[13] = (byte) language;
            cfgBuffer[14] = (byte)(endOfFile ? 1 : 0);
            cfgBuffer[15] = (byte) timeOffset;

            // Outside text mode 1 this is the top line's distance from the buffer start. For
            // example, lineStarts[0] = 10 and charStarts[0] = 4000 give (4096 + 10 - 4000) % 4096
            // = 106.
            int savedLine = textMode == 1 ? textPos
                            : (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
            // Written as two base-100 digits, matching how loadSettings reads textPos back.
            cfgBuffer[16] = (byte)(savedLine / 100);
            cfgBuffer[17] = (byte)(savedLine % 100);
            cfgBuffer[31] = (byte)(firstUse ? 0 : 1);

            recordStore.setRecord(1, cfgBuffer, 0, cfgBuffer.length);

            // With three or more records, the names replace records 2 and 3. Otherwise they are
            // appended, which puts them at 2 and 3 only when record 1 is the only record.
            if (recordCount >= 3) {
                byte[] dirBytes = MainScreen.encodeName(dirName);
                recordStore.setRecord(2, dirBytes, 0, dirBytes.length);
                byte[] fileBytes = MainScreen.encodeName(fileName);
                recordStore.setRecord(3, fileBytes, 0, fileBytes.length);
            } else {
                byte[] dirBytes = MainScreen.encodeName(dirName);
                recordStore.addRecord(dirBytes, 0, dirBytes.length);
                byte[] fileBytes = MainScreen.encodeName(fileName);
                recordStore.addRecord(fileBytes, 0, fileBytes.length);
            }

            // Start-of-screen positions for the visible lines
            byte[] lineData = new byte[lineSlots * 2];
            for (int i = 0; i < lineSlots; i++) {
                lineData[2*i]     = (byte)(((textBufSize + lineStarts[i] - charStarts[0]) % textBufSize) / 100);
                lineData[2*i + 1] = (byte)(((textBufSize + lineStarts[i] - charStarts[0]) % textBufSize) % 100);
            }

            // Record 4 holds the line table; it is replaced if present and appended otherwise.
            if (recordCount >= 4) {
                recordStore.setRecord(4, lineData, 0, lineData.length);
            } else {
                recordStore.addRecord(lineData, 0, lineData.length);
            }
        } catch (Exception ex) {
        } finally {
            try { recordStore.closeRecordStore(); } catch (Exception ex) { }
        }
    }

    /**
     * Toggle the main screen's playing state and display a transient
     * on-screen status message.
     */
    private void toggleMusic() {
        // The value 3 or -3 in messageTicks keeps the on or off message up for three steps of
        // drawMessage or run.
        if (ElsaRex.instance.mainScreen.isPlaying()) {
            ElsaRex.instance.mainScreen.setPlaying(false);
            messageTicks = -3;
        } else {
            ElsaRex.instance.mainScreen.setPlaying(true);
            messageTicks = 3;
        }
    }

    /**
     * Compute text height and available width from the current font choice
     * and screen orientation.
     *
     * @param fontIndex index into the predefined font list
     * @param rotation view rotation mode (0-3)
     */
    private void setLayout(int fontIndex, int rotation) {
        // lineHeight is the row pitch chosen for each font. An index outside 0-5 leaves font and
        // lineHeight unchanged.
        switch (fontIndex) {
            case 0: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM); lineHeight = 16; break;
            case 1: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM); lineHeight = 17; break;
            case 2: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); lineHeight = 13; break;
            case 3: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); lineHeight = 15; break;
            case 4: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE); lineHeight = 21; break;
            case 5: font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE); lineHeight = 24; break;
        }

        // Modes 0 and 2 run lines along the screen width and modes 1 and 3 along its height.
        // boxWidth becomes the depth that the rows share.
        switch (rotation) {
            case 0: boxWidth = height; boxHeight = width; break;
            case 1: boxWidth = width;  boxHeight = height; break;
            case 2: boxWidth = height; boxHeight = width; break;
            case 3: boxWidth = width;  boxHeight = height; break;
        }

        // For example, a boxWidth of 240 with lineHeight 17 gives 14 rows, and the leftover pixels
        // stay empty.
        visibleLines = boxWidth / lineHeight;

        // This is the top line's distance from the start of the buffered text: lineStarts[0] 100
        // and charStarts[0] 4000 give 196. charStarts is reset to 0 below and reload refills from
        // index 0 at the same byte offset, so this distance becomes the new top index.
        int topPos = (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = topPos;
        }

        // Every boundary collapses to fileOffsets[0], so reload reads forward from where the old
        // buffered text began.
        for (int i = 0; i < historySize; i++) {
            fileOffsets[i] = fileOffsets[0];
            charStarts[i]  = 0;
        }

        // Refills the buffer and lays out a page from lineStarts[lineSlots - 1], which now holds
        // topPos.
        reload();
    }

    /**
     * Jump to the beginning of the given page.
     *
     * @param pageNo page index, or {@code -2} for the last page
     */
    public void showPage(int pageNo) {
        int startByte;
        // With bytesPerPage 256 and fileLength 1000, page 3 starts at 768. Page 4 (1024) or -2
        // falls back to the last page at 744, and negative page numbers other than -2 start at 0.
        if (pageNo == -2 || bytesPerPage * pageNo >= fileLength) {
            startByte = (fileLength > bytesPerPage) ? (fileLength - bytesPerPage) : 0;
        } else {
            startByte = (pageNo <= 0) ? 0 : bytesPerPage * pageNo;
        }

        // All boundaries equal startByte and all indices are 0, so reload reads from startByte
        // into an empty buffer and nextPage lays out from its start.
        for (int i = 0; i < historySize; i++) {
            fileOffsets[i] = startByte;
            charStarts[i]  = 0;
        }
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = 0;
        }

        System.out.println("fileType " + fileType);
        reload();
        System.out.println("page " + pageNo);
    }

    /**
     * Close the file, zip and content streams and release their handles.
     */
    private void closeStreams() {
        // Each close has its own try, so one failure does not stop the others from being closed.
        try { fileAccess.close(); } catch (Exception e) {}

        try {
            if (zipReader != null) zipReader.close();
        } catch (Exception e) {}

        try {
            if (entryStream != null) entryStream.close();
            entryStream = null;
        } catch (Exception e) {}

        try {
            if (helpStream != null) helpStream.close();
            helpStream = null;
        } catch (Exception e) {}
    }

    /**
     * Navigate according to the arrow key code, remapping for the current
     * view mode (rotated reading directions).
     */
    private void handleAction(int key) {
        // Each direction is remapped so that it follows the reading direction of the rotated
        // layout.
        if (key == KEY_NUM2 || getGameAction(key) == UP || key == -13) {
            switch (viewMode) {
                case 0: prevLine(); break;
                case 1: prevPage(); break;
                case 2: nextLine(); break;
                case 3: nextPage(); break;
            }
        }
        if (key == KEY_NUM8 || getGameAction(key) == DOWN || key == -14) {
            switch (viewMode) {
                case 0: nextLine(); break;
                case 1: nextPage(); break;
                case 2: prevLine(); break;
                case 3: prevPage(); break;
            }
        }
        if (key == KEY_NUM4 || getGameAction(key) == LEFT) {
            switch (viewMode) {
                case 0: prevPage(); break;
                case 1: nextLine(); break;
                case 2: nextPage(); break;
                case 3: prevLine(); break;
            }
        }
        if (key == KEY_NUM6 || getGameAction(key) == RIGHT) {
            switch (viewMode) {
                case 0: nextPage(); break;
                case 1: prevLine(); break;
                case 2: prevPage(); break;
                case 3: nextLine(); break;
            }
        }
    }

    /**
     * Draw the auto-page progress indicator along the current edge.
     */
    private void drawProgress(Graphics g) {
        g.setColor(0xff0000);
        switch (viewMode) {
            // Mode 0, and any other value, draws the line down the right edge starting from the
            // top.
            default:
                g.drawLine(width - 1, 0, width - 1, height * autoProgress / pageDelay);
                break;
            case 1:
                g.drawLine(width - width * autoProgress / pageDelay, height - 1, width, height - 1);
                break;
            case 2:
                g.drawLine(width - 1, height - height * autoProgress / pageDelay, width - 1, height);
                break;
            case 3:
                g.drawLine(0, height - 1, width * autoProgress / pageDelay, height - 1);
                break;
        }
    }

    /**
     * Draw the transient status message (timeout warning or transport state).
     */
    private void drawMessage() {
        int textWidth  = 0;
        int boxX       = 0;
        int boxY       = 0;
        String message = "";

        // The sign of messageTicks picks the text, and each draw steps the value toward zero.
        if (messageTicks != 0) {
            message = messageTicks > 0 ? LocalizedStrings.musicOnText
                                       : LocalizedStrings.musicOffText;
            messageTicks += messageTicks > 0 ? -1 : 1;
        } else if (timeoutSec != 0 && timeoutSec - elapsedMs / 1000 < 10) {
            message = LocalizedStrings.countdownPrefix + (timeoutSec - elapsedMs / 1000) + LocalizedStrings.countdownSuffix;
        }

        // Tested after the step above, so the draw that brings messageTicks to zero shows no box
        // unless the countdown applies.
        if (messageTicks != 0 || (timeoutSec != 0 && timeoutSec - elapsedMs / 1000 < 10)) {
            Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            textWidth = smallFont.stringWidth(message);
            // Centred in the unrotated drawing area, which is boxHeight wide and boxWidth high.
            boxX = (boxHeight - textWidth) / 2;
            boxY = (boxWidth - 14) / 2;
            offGraphics.setColor(0xddcc66);
            offGraphics.drawRoundRect(boxX - 1, boxY, textWidth + 4, 18, 4, 4);
            offGraphics.setColor(0xbbbbbb);
            offGraphics.fillRect(boxX, boxY + 1, textWidth + 3, 17);
            offGraphics.setColor(0x333333);
            offGraphics.setFont(smallFont);
            offGraphics.drawString(message, boxX + 1, boxY + 2, 0);
            offGraphics.setFont(font);
        }
    }

    /**
     * Rotate the off-screen buffer for the selected view mode and blit it to
     * the screen.
     */
    private void drawImage(Graphics g) {
        // The region is the box before rotation.
        int rotationTransform;
        switch (viewMode) {
            default:
            case 0: rotationTransform = Sprite.TRANS_NONE; break;
            case 1: rotationTransform = Sprite.TRANS_ROT90; break;
            case 2: rotationTransform = Sprite.TRANS_ROT180; break;
            case 3: rotationTransform = Sprite.TRANS_ROT270; break;
        }
        // The region is boxHeight by boxWidth from the top left of the square off-screen image,
        // and the transform turns it onto the screen.
        g.drawRegion(offscreen, 0, 0, boxHeight, boxWidth, rotationTransform, 0, 0, 0);
    }

    /**
     * Draw the visible text lines (or the info panel) into the off-screen
     * image.
     */
    private void drawText() {
        int lineWidth  = 0;
        int scrollbarY = 0;
        int readPos    = 0;

        // readPos, the estimated byte offset of the top line, is needed only for the page count in
        // the info panel and for the scroll bar.
        if (showInfo || showScrollbar) {
            // Equal first and last indices mean nothing is buffered, so the start offset is used
            // as it is.
            if (charStarts[historySize - 1] == charStarts[0]) {
                readPos = fileOffsets[0];
            } else {
                int visibleChars = (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
                int totalChars   = (textBufSize + charStarts[historySize - 1] - charStarts[0]) % textBufSize;
                readPos = fileOffsets[0] + visibleChars * (fileOffsets[historySize - 1] - fileOffsets[0]) / totalChars;
            }
        }

        offGraphics.setFont(font);
        offGraphics.setColor(bgColors[colorScheme]);
        // Clears the whole square image, whatever the rotation.
        offGraphics.fillRect(0, 0, height, height);
        offGraphics.setColor(textColors[colorScheme]);

        if (showInfo) {
            // Info panel mode
            offGraphics.drawString(LocalizedStrings.clockLabel + formatClock(), 0, 1, 0);
            // Types 5 and 6 are the built-in text, so they show helpTextName in place of a file
            // name.
            if (fileType > 0) {
                if (fileType == 5 || fileType == 6) {
                    // Built-in text: no file name to show
                    offGraphics.drawString(LocalizedStrings.pageLabel + (readPos / bytesPerPage + 1) + "/"
                            + (fileLength / bytesPerPage + 1), 0, 1 + lineHeight, 0);
                    offGraphics.drawString(LocalizedStrings.fileLabel + LocalizedStrings.helpTextName, 0, 1 + lineHeight*2, 0);
                    offGraphics.drawString(LocalizedStrings.openFileHint, 0, 1 + lineHeight*3, 0);
                } else {
                    // readPos 1768 with 256 bytes per page shows page 7, and a fileLength of 4000
                    // shows 16 pages (4000 / 256 = 15, plus 1).
                    offGraphics.drawString(LocalizedStrings.pageLabel + (readPos / bytesPerPage + 1) + "/"
                            + (fileLength / bytesPerPage + 1), 0, 1 + lineHeight, 0);
                    offGraphics.drawString(LocalizedStrings.folderLabel + dirName, 0, 1 + lineHeight*2, 0);
                    offGraphics.drawString(LocalizedStrings.fileLabel + fileName, 0, 1 + lineHeight*3, 0);
                }
            } else {
                offGraphics.drawString(LocalizedStrings.openFileHint, 0, 1 + lineHeight*2, 0);
            }

            String songName = ElsaRex.instance.mainScreen.getTrackName();
            // With no track name the no-song line is drawn; otherwise rows 4 to 6 show the track,
            // the repeat mode (0 in order, 1 shuffle, any other value repeat one) and the
            // progress.
            if (songName == null || songName.equals("")) {
                offGraphics.drawString(LocalizedStrings.noSongText, 0, 1 + lineHeight*4, 0);
            } else {
                int repeatMode = ElsaRex.instance.mainScreen.getRepeatMode();
                offGraphics.drawString(LocalizedStrings.songLabel + songName, 0, 1 + lineHeight*4, 0);
                offGraphics.drawString(LocalizedStrings.modeLabel + (repeatMode == 0 ? LocalizedStrings.inOrderText : repeatMode == 1 ? LocalizedStrings.shuffleText : LocalizedStrings.repeatOneText), 0, 1 + lineHeight*5, 0);
                offGraphics.drawString(LocalizedStrings.progressLabel + ElsaRex.instance.mainScreen.getProgressPercent() + "%", 0, 1 + lineHeight*6, 0);
            }
            System.gc();
        } else {
            // Normal reading mode
            if (fileType > 0) {
                // Draws each visible row from lineStarts[i] up to lineStarts[i + 1].
                for (int i = 0; i < visibleLines; i++) {
                    // A row whose end index is below its start runs past the end of textBuf.
                    if (lineStarts[i + 1] >= lineStarts[i]) {
                        offGraphics.drawChars(textBuf, lineStarts[i], lineStarts[i+1] - lineStarts[i], 1, 1 + lineWidth + lineHeight*i, 0);
                    } else {
                        // Joined from the tail of textBuf and then its head: a start of 4090 and
                        // an end of 5 give 6 + 5 = 11 characters.
                        StringBuffer tail = (new StringBuffer()).append(textBuf, lineStarts[i], textBufSize - lineStarts[i]);
                        StringBuffer head = tail.append(textBuf, 0, lineStarts[i+1]);
                        offGraphics.drawString(head.toString(), 1, 1 + lineWidth + lineHeight*i, 0);
                    }
                }

                // When the last visible row is empty, because its start equals the next start, the
                // end mark is drawn right-aligned on that row.
                if (endOfFile && lineStarts[visibleLines] == lineStarts[visibleLines - 1]) {
                    String endOfDoc = LocalizedStrings.endMark;
                    offGraphics.drawString(endOfDoc, boxHeight - 3 - font.stringWidth(endOfDoc), 1 + lineHeight*(visibleLines - 1), 0);
                }

                if (showScrollbar) {
                    offGraphics.setColor(textColors[colorScheme]);
                    offGraphics.setStrokeStyle(Graphics.DOTTED);
                    // The dotted track sits two pixels in from the end of the line; the layout
                    // methods keep those two pixels free while the bar is shown.
                    offGraphics.drawLine(boxHeight - 2, 0, boxHeight - 2, height);
                    offGraphics.setStrokeStyle(Graphics.SOLID);
                    // The thumb scales readPos to the rows' depth: readPos 1768, boxWidth 240 and
                    // fileLength 4000 give 1768 * 238 / 4001 = 105.
                    scrollbarY = readPos * (boxWidth - 2) / (fileLength + 1);
                    offGraphics.fillRect(boxHeight - 3, scrollbarY, 3, 5);
                }
            } else {
                offGraphics.drawString(LocalizedStrings.noFileText, 0, 1, 0);
                offGraphics.drawString(LocalizedStrings.openFileHint, 0, 1 + lineHeight*1, 0);
            }
        }
    }

    public int getPageDelay() {
        return pageDelay;
    }

    public int getColorScheme() {
        return colorScheme;
    }

    public String getFilePath() {
        return dirName + "/" + fileName;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public int getLanguage() {
        return language;
    }

    /**
     * Load the chunk of text preceding the buffered text into the front of
     * the circular buffer, decoding the bytes according to the detected
     * encoding.
     *
     * @return number of bytes prepended (0 at the start of the file)
     */
    private int readBackward() {
        // Returns the number of bytes moved into the buffer. It is 0 at the head of the file or
        // when a failure comes before any read.
        int bytesRead  = 0;
        byte[] buffer  = new byte[bufSize];

        // Both streams are closed so that the next readForward reopens them at the end of the
        // buffered text, because the reads below position them before the buffer.
        try {
            if (entryStream != null) {
                entryStream.close();
            }
            entryStream = null;
        } catch (Exception e) {}

        try {
            if (helpStream != null) {
                helpStream.close();
            }
            helpStream = null;
        } catch (Exception e) {}

        try {
            int charsAdded = 0;

            // Odd types hold GB2312 text; of these, only types 1 and 3 have a source read here.
            if (fileType == 1 || fileType == 3 || fileType == 5) {
                // GB2312 text: read the chunk before the buffered text
                if (fileOffsets[0] > 0) {
                    // Reads a full 512-byte chunk ending at fileOffsets[0]. Nearer the head of the
                    // file, the chunk is the fileOffsets[0] bytes from offset 0, for example 300
                    // bytes for an offset of 300.
                    if (fileOffsets[0] >= bufSize){
                        if (fileType == 1) {
                            fileAccess.seek(dirName + "/" + fileName, fileOffsets[0] - bufSize);
                            bytesRead = fileAccess.readBytes(dirName + "/" + fileName, buffer, 0, bufSize);
                        } else if (fileType == 3) {
                            entryStream = zipReader.openStream(entry);
                            entryStream.skip(fileOffsets[0] - bufSize);
                            bytesRead = entryStream.read(buffer, 0, bufSize);
                        }
                    } else {
                        if (fileType == 1) {
                            fileAccess.seek(dirName + "/" + fileName, 0);
                            bytesRead = fileAccess.readBytes(dirName + "/" + fileName, buffer, 0, fileOffsets[0]);
                        } else if (fileType == 3) {
                            entryStream = zipReader.openStream(entry);
                            entryStream.skip(0);
                            bytesRead = entryStream.read(buffer, 0, fileOffsets[0]);
                        }
                    }

                    // A chunk that starts on the second byte of a two-byte character has an odd run
                    // of bytes above 0x7F before its first one-byte character, or before its end,
                    // which is a character boundary. That byte is given back and not decoded, so
                    // fileOffsets[0] ends up on the character after it. A chunk read from the file's
                    // head starts on a character.
                    int head = 0;
                    while (fileOffsets[0] > bytesRead && head < bytesRead && buffer[head] < 0) {
                        head++;
                    }
                    // Only the parity of the run counts: a run of 3 bytes gives 1, so one byte is
                    // given back, while a run of 4 gives 0.
                    head %= 2;
                    bytesRead -= head;
                    char[] decoded = new String(buffer, head, bytesRead, "GB2312").toCharArray();
                    charsAdded = 0;
                    // Walk backward to maintain correct circular buffer write order
                    for (int i = decoded.length - 1; i >= 0; i--) {
                        // NUL characters and carriage returns are dropped, and line feeds too when
                        // skipNewlines is set.
                        if (decoded[i] == 0 || decoded[i] == '\r' || (skipNewlines && decoded[i] == '\n')) {
                            continue;
                        }
                        charsAdded++;
                        // Characters are written backward from charStarts[0]. With charStarts[0]
                        // at 10, the last decoded character goes to 9 and the one before it to 8,
                        // wrapping past 0 to 4095.
                        textBuf[(textBufSize - charsAdded + charStarts[0]) % textBufSize] = decoded[i];
                    }
                } else {
                    return 0;
                }
            }

            if (fileType == 2 || fileType == 4 || fileType == 6) {
                // UCS-2 little-endian encodings
                if (fileOffsets[0] > 0) {
                    // The + 2 keeps the byte order mark out of the read. At an offset of 300, the
                    // 298 bytes from offset 2 are read.
                    if (fileOffsets[0] >= (bufSize + 2)) {
                        if (fileType == 2) {
                            fileAccess.seek(dirName + "/" + fileName, fileOffsets[0] - bufSize);
                            bytesRead = fileAccess.readBytes(dirName + "/" + fileName, buffer, 0, bufSize);
                        } else if (fileType == 4) {
                            entryStream = zipReader.openStream(entry);
                            entryStream.skip(fileOffsets[0] - bufSize);
                            bytesRead = entryStream.read(buffer, 0, bufSize);
                        } else if (fileType == 6) {
                            helpStream = LocalizedStrings.openHelp(language);
                            helpStream.skip(fileOffsets[0] - bufSize);
                            bytesRead = helpStream.read(buffer, 0, bufSize);
                        }
                    } else {
                        if (fileType == 2) {
                            fileAccess.seek(dirName + "/" + fileName, 2);
                            bytesRead = fileAccess.readBytes(dirName + "/" + fileName, buffer, 0, fileOffsets[0] - 2);
                        } else if (fileType == 4) {
                            entryStream = zipReader.openStream(entry);
                            entryStream.skip(2);
                            bytesRead = entryStream.read(buffer, 0, fileOffsets[0] - 2);
                        } else if (fileType == 6) {
                            helpStream = LocalizedStrings.openHelp(language);
                            helpStream.skip(2);
                            bytesRead = helpStream.read(buffer, 0, fileOffsets[0] - 2);
                        }
                    }

                    charsAdded = 0;
                    // Iterate in reverse to maintain correct circular buffer write order
                    for (int i = bytesRead - 2; i >= 0; i -= 2) {
                        // Skips U+000D, and also U+000A when skipNewlines is set.
                        if ((buffer[i] == '\r' && buffer[i + 1] == 0) || (skipNewlines && ((buffer[i] == '\n') && buffer[i + 1] == 0))) {
                            continue;
                        }
                        charsAdded++;
                        // Both bytes are made unsigned before they are joined, so 0x2D and 0x4E
                        // give U+4E2D.
                        textBuf[(textBufSize - charsAdded + charStarts[0]) % textBufSize] = (char)((buffer[i] < 0 ? 256 + buffer[i] : buffer[i]) + 256 * (buffer[i + 1] < 0 ? 256 + buffer[i + 1] : buffer[i + 1]));
                    }
                } else {
                    return 0;
                }
            }

            // The first pair of equal neighbours is an unused slot. Shifting the entries below it
            // up by one leaves entry 0 free for the new boundary. When every slot is in use, all
            // are shifted and the newest boundary (the last entry) is dropped.
            int freeSlot;
            for (freeSlot = 0; freeSlot < historySize - 1; freeSlot++) {
                if (fileOffsets[freeSlot] == fileOffsets[freeSlot + 1] && charStarts[freeSlot] == charStarts[freeSlot + 1]) {
                    break;
                }
            }

            for (int shift = freeSlot; shift > 0; shift--) {
                fileOffsets[shift] = fileOffsets[shift - 1];
                charStarts[shift]  = charStarts[shift - 1];
            }

            // The new first boundary moves back by what was read: charStarts[0] of 100 with 300
            // characters added becomes (100 + 4096 - 300) % 4096 = 3896.
            fileOffsets[0] -= bytesRead;
            charStarts[0]   = (charStarts[0] + textBufSize - charsAdded) % textBufSize;
            return bytesRead;
        } catch (Exception ex) {
        }

        return bytesRead;
    }

    /**
     * Scroll backward by one line (in current view orientation).
     *
     * @return always 0
     */
    private int prevLine() {
        // charIdx holds the index of the last space the walk met, or 0 if it met none.
        int charIdx     = 0;
        int totalChars  = 0;
        int breakPos    = 0;

        endOfFile = false;

        if (fileType <= 0) return 0;

        // Rows move down one place. The old last row drops off, and the new top row is found by
        // the walk below.
        for (int i = visibleLines - 1; i >= 0; i--) {
            lineStarts[i + 1] = lineStarts[i];
        }

        // The walk starts at the old top and steps backward.
        breakPos = lineStarts[0];
        int isFirstLine  = 0;
        int lineFull     = 0;

        while (totalChars < boxHeight) {
            // breakPos has reached the start of the buffered text, whether or not the valid range
            // wraps round textBuf, so an earlier chunk is loaded. If none comes, the line ends
            // here.
            if ((charStarts[historySize - 1] > charStarts[0] && breakPos < charStarts[historySize - 1] && breakPos <= charStarts[0]) ||
                (charStarts[historySize - 1] < charStarts[0] && breakPos > charStarts[historySize - 1] && breakPos <= charStarts[0])) {
                if (readBackward() <= 0) break;
                continue;
            }

            // breakPos lies past the buffer start and within the text, so the walk steps back one
            // character. An empty buffer matches neither test and ends the walk as the head of the
            // file.
            if ((charStarts[historySize - 1] > charStarts[0] && breakPos <= charStarts[historySize - 1] && breakPos > charStarts[0]) ||
                (charStarts[historySize - 1] < charStarts[0] && (breakPos >= charStarts[historySize - 1] && breakPos > charStarts[0] || breakPos <= charStarts[historySize - 1] && breakPos < charStarts[0]))) {
                breakPos  =  (textBufSize + breakPos - 1) % textBufSize;
                char currentChar = textBuf[breakPos];

                if (currentChar == ' ') {
                    charIdx = breakPos;
                }

                // A line feed ends the walk, except for the one just before the old top line,
                // which closes the new line itself and is included in it.
                if (currentChar != '\n' || (breakPos + 1) % textBufSize == lineStarts[1]) {
                    // The walk stops when the summed width passes the line length less the scroll
                    // bar's 2 pixels and the width of the next character back, for example 240 - 2
                    // - 12 = 226.
                    totalChars += font.charWidth(currentChar);
                    if (totalChars > (boxHeight - (showScrollbar ? 2 : 0) - font.charWidth(textBuf[(textBufSize + breakPos - 1) % textBufSize]))) {
                        lineFull = 1;
                        break;
                    }
                    continue;
                } else {
                    // Steps forward past the line feed, so the new line starts after it.
                    breakPos = (breakPos + 1) % textBufSize;
                    break;
                }
            } else {
                isFirstLine = 1;
                break;
            }
        }

        // Without word wrap, a full line starts at the earliest space met, which is the last one
        // the backward walk saw.
        if (!wordWrap && charIdx != 0 && lineFull != 0) {
            lineStarts[0] = charIdx % textBufSize;
        } else {
            lineStarts[0] = breakPos;
        }

        // Slots past the last row repeat its end, which nextPage reads as the start of the next
        // page.
        for (int i = visibleLines + 1; i < lineSlots; i++) {
            lineStarts[i] = lineStarts[visibleLines];
        }

        // Reaching the head of the file resets everything to offset 0 and lays out the first page
        // again, so the top line is always aligned to the start of the file. In a UTF-16 file (an
        // even type) readBackward stops at byte 2, after the byte order mark.
        if (isFirstLine != 0 || (lineStarts[0] == charStarts[0] && fileOffsets[0] <= (fileType % 2 == 0 ? 2 : 0))) {
            System.out.println("getLastLine,isFileHead...." + charStarts[0]);

            for (int i = 0; i < lineSlots; i++) {
                lineStarts[i] = 0;
            }
            for (int i = 0; i < historySize; i++) {
                charStarts[i]  = 0;
                fileOffsets[i] = 0;
            }
            reload();
        }

        return 0;
    }

    /**
     * Scroll backward by one page (screenful of lines in current view
     * orientation).
     *
     * @return always 0
     */
    private int prevPage() {
        endOfFile = false;
        if (fileType <= 0) return 0;

        // The old top line becomes the end of the new page's last row.
        lineStarts[visibleLines] = lineStarts[0];
        int breakPos     = lineStarts[visibleLines];
        int isFirstLine  = 0;

        // Rows are built from the bottom up, and each walk continues from where the row below it
        // began.
        for (int line = visibleLines - 1; line >= 0; line--) {
            int totalChars = 0;
            int charIdx    = 0;
            int lineFull   = 0;

            while (totalChars < boxHeight) {
                if ((charStarts[historySize - 1] > charStarts[0] && breakPos < charStarts[historySize - 1] && breakPos <= charStarts[0]) ||
                    (charStarts[historySize - 1] < charStarts[0] && breakPos > charStarts[historySize - 1] && breakPos <= charStarts[0])) {
                    if (readBackward() <= 0) break;
                    continue;
                }

                if ((charStarts[historySize - 1] > charStarts[0] && breakPos <= charStarts[historySize - 1] && breakPos > charStarts[0]) ||
                    (charStarts[historySize - 1] < charStarts[0] && (breakPos >= charStarts[historySize - 1] && breakPos > charStarts[0] || breakPos <= charStarts[historySize - 1] && breakPos < charStarts[0]))) {
                    breakPos = (textBufSize + breakPos - 1) % textBufSize;
                    char currentChar = textBuf[breakPos];

                    if (currentChar == ' ') {
                        charIdx = breakPos;
                    }

                    // Here the line feed that ends the row being built is the one just before
                    // lineStarts[line + 1].
                    if (currentChar != '\n' || (breakPos + 1) % textBufSize == lineStarts[line + 1]) {
                        totalChars += font.charWidth(currentChar);
                        if (totalChars > (boxHeight - (showScrollbar ? 2 : 0) - font.charWidth(textBuf[(textBufSize + breakPos - 1) % textBufSize]))) {
                            lineFull = 1;
                            break;
                        }
                        continue;
                    } else {
                        breakPos = (breakPos + 1) % textBufSize;
                        break;
                    }
                } else {
                    isFirstLine = 1;
                    break;
                }
            }

            // breakPos moves to that space too, so the next row up ends there.
            if (!wordWrap && charIdx != 0 && lineFull != 0) {
                breakPos         = charIdx % textBufSize;
                lineStarts[line] = charIdx % textBufSize;
            } else {
                lineStarts[line] = breakPos;
            }
        }

        for (int i = visibleLines + 1; i < lineSlots; i++) {
            lineStarts[i] = lineStarts[visibleLines];
        }

        if (isFirstLine != 0 || (lineStarts[0] == charStarts[0] && fileOffsets[0] <= (fileType % 2 == 0 ? 2 : 0))) {
            System.out.println("getLastPage,isFileHead..." + charStarts[0]);

            for (int i = 0; i < lineSlots; i++) {
                lineStarts[i] = 0;
            }
            for (int i = 0; i < historySize; i++) {
                charStarts[i]  = 0;
                fileOffsets[i] = 0;
            }
            reload();
        }

        return 0;
    }

    /**
     * Read the next chunk forward into the circular buffer, decoding by file
     * type.
     *
     * @return bytes read, or 0 when no more data is available
     */
    private int readForward() {
        // Appends the next chunk after charStarts[historySize - 1] and returns the number of bytes
        // consumed.
        int bytesRead = 0;
        byte[] buffer = new byte[bufSize];

        try {
            if (fileType == 1 || fileType == 2) {
                // No offset is passed for local files; the read continues from whatever position
                // fileAccess holds. reload sets it with seek to fileOffsets[historySize - 1].
                bytesRead = fileAccess.readBytes(dirName + "/" + fileName, buffer, 0, bufSize);
            } else if (fileType == 3 || fileType == 4) {
                // After readBackward has closed the stream, the entry is reopened and skipped to
                // the end of the buffered text.
                if (entryStream == null) {
                    entryStream = zipReader.openStream(entry);
                    entryStream.skip(fileOffsets[historySize - 1]);
                }
                bytesRead = entryStream.read(buffer, 0, bufSize);
            } else if (fileType == 5 || fileType == 6) {
                // The built-in text is reopened and skipped in the same way.
                if (helpStream == null) {
                    helpStream = LocalizedStrings.openHelp(language);
                    helpStream.skip(fileOffsets[historySize - 1]);
                }
                bytesRead = helpStream.read(buffer, 0, bufSize);
            }

            // At the end of the data nothing changes, and the 0 tells the layout loops to stop.
            if (bytesRead <= 0) return 0;

            int charsAdded = 0;

            if (fileType == 1 || fileType == 3 || fileType == 5) {
                char[] decoded = (new String(buffer, 0, bytesRead, "GB2312")).toCharArray();
                charsAdded = 0;
                for (int i = 0; i < decoded.length; i++) {
                    if (decoded[i] == 0 || decoded[i] == '\r' || (skipNewlines && decoded[i] == '\n')) {
                        continue;
                    }
                    // Characters are written forward from the end index, wrapping past 4095 to 0.
                    textBuf[(charsAdded + charStarts[historySize - 1]) % textBufSize] = decoded[i];
                    charsAdded++;
                }

                // If the last decoded character is U+FFFD, which the decoder gives for a lone lead
                // byte, that byte is taken as the first half of a split two-byte character. It is
                // dropped and read again at the start of the next chunk: the local file is set
                // back on it, and the zip and built-in streams are reopened there by the next read.
                if (textBuf[(charsAdded + charStarts[historySize - 1] - 1) % textBufSize] == '\uFFFD') {
                    // One character and one byte fewer, so the new end boundary below stops on the
                    // lead byte.
                    charsAdded--;
                    bytesRead--;
                    if (fileType == 1) {
                        fileAccess.seek(dirName + "/" + fileName, fileOffsets[historySize - 1] + bytesRead);
                    } else if (fileType == 3) {
                        entryStream.close();
                        entryStream = null;
                    } else {
                        helpStream.close();
                        helpStream = null;
                    }
                }
            }

            if (fileType == 2 || fileType == 4 || fileType == 6) {
                charsAdded = 0;
                // Reads the chunk in byte pairs from its start; an odd last byte is not decoded.
                for (int i = 0; i < bytesRead - 1; i += 2) {
                    if (!(buffer[i] == '\r' && buffer[i + 1] == 0) && !(skipNewlines && (buffer[i] == '\n') && buffer[i + 1] == 0)) {
                        textBuf[(charsAdded + charStarts[historySize - 1]) % textBufSize] = (char)((buffer[i] < 0 ? 256 + buffer[i] : buffer[i]) + 256 * (buffer[i + 1] < 0 ? 256 + buffer[i + 1] : buffer[i + 1]));
                        charsAdded++;
                    }
                }
            }

            // The mirror of readBackward: the history shifts toward entry 0 up to the first unused
            // slot, or drops the oldest boundary when none is free.
            int freeSlot;
            for (freeSlot = 0; freeSlot < historySize - 1; freeSlot++) {
                if (fileOffsets[freeSlot] == fileOffsets[freeSlot + 1] && charStarts[freeSlot] == charStarts[freeSlot + 1]) {
                    break;
                }
            }

            if (freeSlot == historySize - 1) {
                freeSlot = 0;
            }

            for (int shift = freeSlot; shift < historySize - 1; shift++) {
                fileOffsets[shift] = fileOffsets[shift + 1];
                charStarts[shift]  = charStarts[shift + 1];
            }

            // For example, an end boundary at 2048 bytes and index 1500 moves to 2560 and 1900
            // after 512 bytes and 400 characters are read.
            fileOffsets[historySize - 1] += bytesRead;
            charStarts[historySize - 1]   = (charStarts[historySize - 1] + charsAdded) % textBufSize;
            return bytesRead;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bytesRead;
    }

    /**
     * Move the reading position forward by one byte (two bytes for UCS-2
     * files) and reload.
     */
    private void fixOffsets() {
        if (fileType < 1 && fileType > 4) {
            System.out.println("fileType===" + fileType);
            return;
        }

        if (fileLength <= 0) return;

        // Steps one byte for odd (GB2312) types and two for even (UCS-2) types: type 1 gives 1 + 0
        // = 1 and type 2 gives 1 + 1 = 2.
        int newOffset = fileOffsets[0] + (1 + (1 + fileType) % 2);

        // A step that would reach the end of the file is ignored.
        if (newOffset >= fileLength) return;

        // All rows and boundaries collapse onto the current top and start indices. reload then
        // refills the buffer from newOffset at charStarts[0] and lays out a page from
        // lineStarts[0].
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = lineStarts[0];
        }

        for (int i = 0; i < historySize; i++) {
            fileOffsets[i] = newOffset;
            charStarts[i]  = charStarts[0];
        }

        reload();
    }

    /**
     * Scroll forward by one line (in current view orientation).
     *
     * @return always 0
     */
    private int nextLine() {
        int charIdx    = 0;
        int totalChars = 0;
        int breakPos   = 0;

        if (fileType <= 0) return 0;

        // Rows move up one place, and the new bottom row is found starting from the old bottom
        // row's end.
        for (int i = 0; i < visibleLines; i++) {
            lineStarts[i] = lineStarts[i + 1];
        }

        breakPos              = lineStarts[visibleLines];
        int lineFull          = 0;

        while (totalChars < boxHeight) {
            // breakPos has reached the end of the buffered text, so the next chunk is appended. If
            // none comes, the row ends here.
            if ((charStarts[historySize - 1] > charStarts[0] && breakPos >= charStarts[historySize - 1] && breakPos > charStarts[0]) ||
                (charStarts[historySize - 1] < charStarts[0] && breakPos >= charStarts[historySize - 1] && breakPos < charStarts[0])) {
                if (readForward() <= 0) {
                    break;
                }
                continue;
            }

            // breakPos is inside the buffered text. An empty buffer fails both tests and stops the
            // walk.
            if ((charStarts[historySize - 1] > charStarts[0] && breakPos <= charStarts[historySize - 1] && breakPos >= charStarts[0]) ||
                (charStarts[historySize - 1] < charStarts[0] && (breakPos >= charStarts[historySize - 1] && breakPos >= charStarts[0] || breakPos <= charStarts[historySize - 1] && breakPos <= charStarts[0]))) {
                char currentChar = textBuf[breakPos];

                if (currentChar == ' ') {
                    charIdx = breakPos;
                }

                // breakPos moves past the character before the line feed test, so a line feed
                // stays on this row and the next row starts after it.
                breakPos = (breakPos + 1) % textBufSize;
                if (currentChar == '\n') {
                    break;
                }

                totalChars += font.charWidth(currentChar);
                // Checks the width of the following character, so the row stops while it still
                // fits. With a 240-pixel line, the scroll bar shown and a next character 12 wide,
                // it stops once the sum passes 226.
                if (totalChars > (boxHeight - (showScrollbar ? 2 : 0) - font.charWidth(textBuf[breakPos]))) {
                    lineFull = 1;
                    break;
                }
            } else {
                break;
            }
        }

        if (!wordWrap && charIdx != 0 && lineFull != 0) {
            // Without word wrap, a full row ends after the last space, so the next row starts just
            // past it.
            lineStarts[visibleLines] = (charIdx + 1) % textBufSize;
        } else {
            lineStarts[visibleLines] = breakPos;
        }

        for (int i = visibleLines + 1; i < lineSlots; i++) {
            lineStarts[i] = lineStarts[visibleLines];
        }

        // End of file means the last row ends exactly at the end of the buffered text and every
        // byte up to fileLength has been read.
        if (lineStarts[visibleLines] == charStarts[historySize - 1] && fileOffsets[historySize - 1] >= fileLength) {
            System.out.println("getNextLine,isFileEnd");
            endOfFile = true;
        }

        return 0;
    }

    /**
     * Scroll forward by one page (screenful of lines in current view
     * orientation).
     *
     * @return always 0
     */
    private int nextPage() {
        if (fileType <= 0) return 0;

        // The page starts where the shown page ended, which is the next-page start kept in the
        // last slot.
        lineStarts[0]            = lineStarts[lineSlots - 1];
        int breakPos             = lineStarts[0];

        // Row i starts where row i - 1 ended, so this loop fills the starts from row 1 through to
        // the end of the last row.
        for (int line = 1; line < visibleLines + 1; line++) {
            int totalChars = 0;
            int charIdx    = 0;
            int lineFull   = 0;

            while (totalChars < boxHeight) {
                if ((charStarts[historySize - 1] > charStarts[0] && breakPos >= charStarts[historySize - 1] && breakPos > charStarts[0]) ||
                    (charStarts[historySize - 1] < charStarts[0] && breakPos >= charStarts[historySize - 1] && breakPos < charStarts[0])) {
                    if (readForward() <= 0) {
                        break;
                    }
                    continue;
                }

                if ((charStarts[historySize - 1] > charStarts[0] && breakPos <= charStarts[historySize - 1] && breakPos >= charStarts[0]) ||
                    (charStarts[historySize - 1] < charStarts[0] && (breakPos >= charStarts[historySize - 1] && breakPos >= charStarts[0] || breakPos <= charStarts[historySize - 1] && breakPos <= charStarts[0]))) {
                    char currentChar = textBuf[breakPos];

                    if (currentChar == ' ') {
                        charIdx = breakPos;
                    }

                    breakPos = (breakPos + 1) % textBufSize;
                    if (currentChar == '\n') {
                        break;
                    }

                    totalChars += font.charWidth(currentChar);
                    if (totalChars > (boxHeight - (showScrollbar ? 2 : 0) - font.charWidth(textBuf[breakPos]))) {
                        lineFull = 1;
                        break;
                    }
                } else {
                    break;
                }
            }

            if (!wordWrap && charIdx != 0 && lineFull != 0) {
                breakPos = (charIdx + 1) % textBufSize;
                lineStarts[line] = (charIdx + 1) % textBufSize;
            } else {
                lineStarts[line] = breakPos;
            }
        }

        for (int i = visibleLines + 1; i < lineSlots; i++) {
            lineStarts[i] = lineStarts[visibleLines];
        }

        // After the fill, slot visibleLines + 1 equals the last row's end.
        if (lineStarts[visibleLines + 1] == charStarts[historySize - 1] && fileOffsets[historySize - 1] >= fileLength) {
            System.out.println("getNextPage,isFileEnd");
            endOfFile = true;
        }

        return 0;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    public int getTextMode() {
        return textMode;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    /**
     * Format the current system time, applying the timezone offset.
     *
     * @return formatted "HH:MM" time string
     */
    public static String formatClock() {
        StringBuffer sb = new StringBuffer("");
        // Seconds into the current UTC day. At 23:30 with timeOffset 2, (23 + 2) % 24 = 1, so the
        // result is 01:30.
        long seconds    = System.currentTimeMillis() / 1000L % 86400L;
        int hours       = (int)(seconds / 3600L + timeOffset) % 24;
        int minutes     = (int)(seconds % 3600L / 60L);

        sb.append(hours / 10).append(hours % 10).append(":").append(minutes / 10).append(minutes % 10);
        return sb.toString();
    }

    protected void hideNotify() {
        // Pausing stops auto-paging and the idle count, and the idle count starts over.
        paused    = true;
        elapsedMs = 0;
        System.out.println("Ebook hideNotify");
    }

    /**
     * Open the built-in text stream for the current file index.
     *
     * @return detected file type indicator
     */
    private int openHelpText() {
        // Closes any open source and takes the built-in text of the current language as type 6
        // (UCS-2), or -7 when its length is not positive. The caller then sets the position and
        // calls reload.
        closeStreams();
        fileType   = 0;
        fileLength = 0;
        int helpLen      = LocalizedStrings.getHelpLength(language);

        if (helpLen > 0) {
            fileType   = 6;
            fileLength = helpLen;
        } else {
            // With a negative type, reload and the layout methods do nothing and drawText shows
            // the no-file hint.
            fileType   = -7;
        }

        for (int i = 0; i < historySize; i++) {
            charStarts[i] = fileOffsets[i] = 0;
        }
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = 0;
        }

        return fileType;
    }

    /**
     * Open a local file path and detect its encoding by BOM.
     *
     * @param path local file name
     * @return detected file type indicator
     */
    private int openFile(String path) {
        closeStreams();
        fileType = 0;

        try {
            byte[] headerBuf = new byte[2];
            // A missing file sets -1, which skips the header read below, though open is still
            // called.
            if (!fileAccess.exists(path)) {
                fileType = -1;
            }

            fileAccess.open(path);
            // The first two bytes decide the type. A first byte other than 0xFF means GB2312 (type
            // 1), 0xFF 0xFE means little-endian UCS-2 (type 2), and 0xFF followed by any other
            // byte gives -4.
            if (fileType >= 0) {
                fileAccess.readBytes(path, headerBuf, 0, 2);
                if (headerBuf[0] != -1) {
                    fileType = 1;
                } else if (headerBuf[1] == -2) {
                    fileType = 2;
                    for (int i = 0; i < historySize; i++) {
                        fileOffsets[i] = 2;
                    }
                } else {
                    fileType = -4;
                    try { fileAccess.close(); } catch (Exception e) {}
                }
            }
        } catch (Exception ex) {
            // An exception from exists, open or the read gives -3.
            fileType = -3;
            try { fileAccess.close(); } catch (Exception e) {}
        }

        // The size is read even when the type is negative; a failure leaves it at 0.
        fileLength = 0;

        try {
            fileLength = fileAccess.getFileSize(path);
            System.out.println("fileLen====" + fileLength);
        } catch (Exception ex) { }

        // The position is left at the head of the file; callers that want another place set
        // fileOffsets and lineStarts afterwards.
        for (int i = 0; i < historySize; i++) {
            charStarts[i] = fileOffsets[i] = 0;
        }
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = 0;
        }

        return fileType;
    }

    /**
     * Open a text entry inside a zip file and detect its encoding by BOM.
     *
     * @param zipPath path to the zip archive
     * @param entryName entry name inside the archive
     * @return detected file type indicator
     */
    private int openZipFile(String zipPath, String entryName) {
        closeStreams();
        fileType  = 0;

        try {
            // The archive is opened through a file URL built from the path.
            zipReader = new ZipReader("file:///" + zipPath);
            entry     = zipReader.openEntry(entryName);
            entryStream = zipReader.openStream(entry);

            byte[] headerBuf = new byte[2];
            // Uses the same byte-order test as openFile: 3 for GB2312, 4 for little-endian UCS-2,
            // -6 for any other mark, and -5 when anything throws.
            entryStream.read(headerBuf, 0, 2);
            if (headerBuf[0] != -1) {
                fileType = 3;
            } else if (headerBuf[1] == -2) {
                fileType = 4;
                for (int i = 0; i < historySize; i++) {
                    fileOffsets[i] = 2;
                }
            } else {
                fileType = -6;
            }
        } catch (Exception ex) {
            fileType = -5;
        }

        fileLength = 0;
        try {
            fileLength = entry.size();
            System.out.println("fileLen====" + fileLength);
        } catch (Exception ex) { }

        for (int i = 0; i < historySize; i++) {
            charStarts[i] = fileOffsets[i] = 0;
        }
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = 0;
        }

        try {
            // An archive that gave no readable entry is closed here.
            if (fileType <= 0 && zipReader != null) {
                zipReader.close();
            }
        } catch (Exception ex) {
        }

        System.out.println("initZipText fileType === " + fileType);
        return fileType;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public boolean isSkipNewlines() {
        return skipNewlines;
    }

    public boolean isShowScrollbar() {
        return showScrollbar;
    }

    /**
     * One-time canvas initialisation: enter full-screen mode, create the
     * off-screen image, load saved settings and start the animation thread.
     */
    private void initCanvas() throws Exception {
        setFullScreenMode(true);

        // The sizes are read after full-screen mode is set; boxWidth and boxHeight start out as
        // for view mode 0.
        height    = getHeight();
        width     = getWidth();
        boxWidth  = height;
        boxHeight = width;

        // A square of side height, drawn unrotated and then turned onto the screen by drawImage.
        offscreen   = Image.createImage(height, height);
        offGraphics = offscreen.getGraphics();

        // Settings are loaded before the strings, which need the saved language, and before the
        // thread starts.
        loadSettings();

        // loadStrings returns the language index to use, which replaces the saved one.
        language  = LocalizedStrings.loadStrings(language);
        running   = true;
        thread.start();
    }

    protected synchronized void keyPressed(int keyCode) {
        // Any key press restarts the idle timeout.
        elapsedMs  = 0;
        lastKey    = keyCode;

        // '#' starts shortcut mode until it is released. While the mode lasts, the number
        // keys drive the main screen in place of the reader.
        if (keyCode == KEY_POUND) {
            shortcutMode = true;
        }

        if (shortcutMode) {
            // Key 3 cycles through the six fonts and lays the page out again.
            if (lastKey == KEY_NUM3) {
                fontIndex = (fontIndex + 1) % 6;
                setLayout(fontIndex, viewMode);
            }

            // The direction keys, remapped by view mode, move the main screen's selection up and
            // down and change its volume with left and right.
            if ((keyCode == KEY_NUM2 && viewMode == 0) || (keyCode == KEY_NUM6 && viewMode == 1) ||
                (keyCode == KEY_NUM8 && viewMode == 2) || (keyCode == KEY_NUM4 && viewMode == 3)) {
                ElsaRex.instance.mainScreen.moveUp();
            }
            if ((keyCode == KEY_NUM8 && viewMode == 0) || (keyCode == KEY_NUM4 && viewMode == 1) ||
                (keyCode == KEY_NUM2 && viewMode == 2) || (keyCode == KEY_NUM6 && viewMode == 3)) {
                ElsaRex.instance.mainScreen.moveDown();
            }
            if ((keyCode == KEY_NUM4 && viewMode == 0) || (keyCode == KEY_NUM2 && viewMode == 1) ||
                (keyCode == KEY_NUM6 && viewMode == 2) || (keyCode == KEY_NUM8 && viewMode == 3)) {
                ElsaRex.instance.mainScreen.volumeDown();
            }
            if ((keyCode == KEY_NUM6 && viewMode == 0) || (keyCode == KEY_NUM8 && viewMode == 1) ||
                (keyCode == KEY_NUM4 && viewMode == 2) || (keyCode == KEY_NUM2 && viewMode == 3)) {
                ElsaRex.instance.mainScreen.volumeUp();
            }
            // '*' turns music on or off and shows the status message.
            if (keyCode == '*') {
                toggleMusic();
                repaint();
            }
        } else {
            // Key code -7 opens the main menu and -6 the page jump.
            if (keyCode == -7) {
                ElsaRex.instance.showMainMenu();
            }
            if (keyCode == -6) {
                ElsaRex.instance.showPageJump();
            }
            if (keyCode == KEY_NUM3) {
                autoPlay = !autoPlay;
            }
            if (keyCode == KEY_NUM9) {
                showPicker();
            }
            // Key 5 and key codes -5 and -39 select on the main screen; key 7 stops playback, and
            // star cycles the repeat mode.
            if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -39) {
                ElsaRex.instance.mainScreen.select();
            }
            if (keyCode == KEY_NUM7) {
                ElsaRex.instance.mainScreen.stopPlayback();
            }
            if (keyCode == KEY_STAR) {
                ElsaRex.instance.mainScreen.cycleRepeatMode();
            }
            if (keyCode == KEY_NUM1) {
                // The info panel stays until key 1 is released.
                showInfo = true;
            }
            if (keyCode == KEY_NUM0) {
                colorScheme = (colorScheme + 1) % bgColors.length;
            }
            // Key code -8 turns the view a quarter step, from 0 through 3 and back to 0, and lays
            // the page out for it.
            if (keyCode == -8) {
                viewMode = (viewMode + 1) % 4;
                setLayout(fontIndex, viewMode);
            }
            // Key code -11 copies the text from the top row up to the next-page start into the
            // text input screen.
            if (keyCode == -11) {
                StringBuffer sb = new StringBuffer("");
                if (lineStarts[lineSlots - 1] >= lineStarts[0]) {
                    sb.append(textBuf, lineStarts[0], lineStarts[lineSlots - 1] - lineStarts[0]);
                } else {
                    // The page wraps round the end of textBuf: its tail, then its head.
                    sb.append(textBuf, lineStarts[0], textBufSize - lineStarts[0]).append(textBuf, 0, lineStarts[lineSlots - 1]);
                }
                ElsaRex.instance.showTextInput();
                ElsaRex.instance.textInputScreen.setString(sb.toString());
            }
            // Every key in this branch also goes to handleAction, which acts only on direction
            // keys.
            handleAction(keyCode);
            repaint();
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // In shortcut mode only the release of '#' counts, and it ends the mode.
        if (shortcutMode) {
            if (keyCode != '#') {
                return;
            }
            shortcutMode = false;
        }
        // If lastKey is still '#', then '#' was pressed and released with no other key between,
        // and fixOffsets nudges the reading start forward.
        if (lastKey == '#') {
            fixOffsets();
        }
        if (keyCode == KEY_NUM1) {
            showInfo = false;
        }
        lastKey = 0;
        repaint();
    }

    protected synchronized void keyRepeated(int keyCode) {
        // A held direction key keeps scrolling.
        handleAction(keyCode);
        repaint();
    }

    /**
     * Restore the last opened file (and its saved line layout) from the record
     * store, opening the file using the appropriate path.
     */
    private void restoreLast() {
        boolean opened = false;

        // Nothing is restored without a saved folder.
        if (!dirName.equals("")) {
            // A zip entry is opened without checking that it exists, while a plain file is opened
            // only when it exists.
            if (FileBrowser.getFileType(dirName) == FileBrowser.TYPE_ZIP) {
                openZipFile(dirName, fileName);
                opened = true;
            } else {
                try {
                    if (fileAccess.exists(dirName + "/" + fileName)) {
                        openFile(dirName + "/" + fileName);
                        opened = true;
                    }
                } catch (Exception ex) { }
            }

            if (opened) {
                // Rebuilds the offset from the four base-100 digits written by saveSettings.
                int savedBase = cfgBuffer[2] * 1000000 + cfgBuffer[3] * 10000
                                + cfgBuffer[4] * 100 + cfgBuffer[5];

                // Clamped to the range 0 to fileLength.
                if (savedBase < 0) savedBase = 0;
                if (savedBase > fileLength) savedBase = fileLength;

                // The buffer is refilled from savedBase starting at index 0.
                for (int i = 0; i < historySize; i++) {
                    fileOffsets[i] = savedBase;
                    charStarts[i]  = 0;
                }

                try {
                    recordStore = RecordStore.openRecordStore("RS_EBOOKV025", true);
                    int version = cfgBuffer[0] * 100 + cfgBuffer[1];
                    // For settings of version 4 or later, every row is placed at textPos, the
                    // saved top-line distance, so reload starts the page there.
                    if (version >= 4) {
                        recordStore.getRecord(4);
                        for (int i = 0; i < lineSlots; i++) {
                            lineStarts[i] = textPos;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try { recordStore.closeRecordStore(); } catch (Exception e) { }
                }

                // Reads from savedBase and lays out a page.
                reload();
            } else {
                // Clears the names and the position, so no file counts as open.
                dirName  = "";
                fileName = "";
                for (int i = 0; i < historySize; i++) {
                    charStarts[i]  = 0;
                    fileOffsets[i] = 0;
                }
                for (int i = 0; i < lineSlots; i++) {
                    lineStarts[i] = 0;
                }
            }
        }
    }

    protected void paint(Graphics g) {
        // A progress tick from run only draws the progress line onto the screen, unless a status
        // message or the countdown needs a full redraw.
        if (redrawing && pageDelay != 0) {
            drawProgress(g);
            redrawing = false;
            if (messageTicks != 0 || (timeoutSec != 0 && timeoutSec - elapsedMs / 1000 < 10)) {
            } else {
                return;
            }
        }

        // The text goes into the off-screen image first, then the message over it, then the
        // rotated copy onto the screen.
        drawText();
        drawMessage();
        drawImage(g);
    }

    /**
     * Shut down the reader: release the file picker, stop the thread, close streams
     * and persist settings.
     */
    public void shutdown() {
        if (picker != null) { picker.stopRunning(); }
        picker  = null;
        // run leaves its loop after its current sleep.
        running = false;

        closeStreams();

        // Settings are saved last, from the position still held in the arrays.
        saveSettings();
    }

    /**
     * Reopen the current file at the end offset of the buffered text, refill
     * the circular buffer and lay out a page.
     */
    private void reload() {
        System.out.println("Reload...");

        if (fileType <= 0) return;

        // Local files seek to the end of the buffered text, where readForward continues.
        if (fileType == 1 || fileType == 2) {
            try {
                fileAccess.seek(dirName + "/" + fileName, fileOffsets[historySize - 1]);
            } catch (Exception ex) { }
        }

        // An InputStream has no seek, so the zip and built-in streams are reopened and skipped to
        // that offset.
        if (fileType == 3 || fileType == 4) {
            try {
                if (entryStream != null) {
                    entryStream.close();
                }
                entryStream = zipReader.openStream(entry);
                entryStream.skip(fileOffsets[historySize - 1]);
            } catch (Exception ex) { }
        }

        if (fileType == 5 || fileType == 6) {
            try {
                if (helpStream != null) {
                    helpStream.close();
                }
                helpStream = LocalizedStrings.openHelp(language);
                helpStream.skip(fileOffsets[historySize - 1]);
            } catch (Exception ex) { }
        }

        // Six forward reads fill up to 3072 bytes from the end offset.
        if (fileLength > 0) {
            for (int i = 0; i < historySize - 1; i++) {
                readForward();
            }
        }

        if (fileLength > 0) {
            // Lays out a page from lineStarts[lineSlots - 1].
            nextPage();
        }

        System.gc();
        System.out.println("Reload OK.");
    }

    /**
     * Main loop: sleeps, drives auto-paging, updates the progress indicator
     * and enforces the idle timeout.
     */
    public void run() {
        paused = true;

        while (running) {
            try {
                long sleepMs;
                // Auto-paging needs an open file, a visible canvas, auto-play switched on and a
                // non-zero delay.
                if (fileType > 0 && !paused && autoPlay && pageDelay > 0) {
                    // Count up progress while auto-paging
                    for (int elapsed = 0; elapsed < pageDelay; elapsed += 1000) {
                        Thread.sleep(1000L);
                        redrawing    = true;
                        autoProgress = elapsed + 1000;
                        repaint();
                        // Waits for the paint, so the redrawing flag is used up on each tick.
                        serviceRepaints();

                        // Idle time keeps counting during the ticks.
                        if (!paused && timeoutSec != 0) {
                            elapsedMs += 1000;
                            if (elapsedMs / 1000 > timeoutSec) {
                                ElsaRex.exitApp();
                            }
                        }

                        // Hiding the canvas or switching auto-play off ends the wait early, and
                        // the page turn below is then skipped.
                        if (paused || !autoPlay) break;
                    }

                    // sleepMs feeds the idle count below.
                    sleepMs = 200L;
                    Thread.sleep(200L);
                    redrawing = false;

                    if (!paused && autoPlay) {
                        // The keys lay out pages too, so a page turn here waits for them.
                        synchronized (this) {
                            nextPage();
                        }
                        repaint();
                    }
                } else {
                    // While a message shows, the loop runs every 200 ms to step it toward zero.
                    if (messageTicks != 0) {
                        messageTicks += messageTicks > 0 ? -1 : 1;
                        repaint();
                        sleepMs = 200L;
                        Thread.sleep(200L);
                    } else {
                        sleepMs = pollMs;
                        Thread.sleep(pollMs);
                    }
                }

                // Adds sleepMs to the idle time. With timeoutSec 60, the countdown repaints start
                // past 50 seconds and the app exits past 60 seconds.
                if (!paused && timeoutSec != 0) {
                    elapsedMs += sleepMs;
                    if (timeoutSec - elapsedMs / 1000 < 10) {
                        repaint();
                    }
                    if (elapsedMs / 1000 > timeoutSec) {
                        ElsaRex.exitApp();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    public void onMessage(String message) {
    }

    /**
     * Set the auto-page interval in milliseconds; out-of-range values are
     * ignored.
     */
    public void setPageDelay(int delayMs) {
        // Accepted when delayMs / 2000 lies in 0 to 10: 20000 passes (10) and 22000 does not (11).
        if (delayMs / 2000 >= 0 && delayMs / 2000 <= 10) {
            pageDelay = delayMs;
        }
    }

    /**
     * Set the colour scheme index; out-of-range values are ignored.
     */
    public void setColorScheme(int index) {
        // Accepts 0 to 6, one index for each of the seven schemes.
        if (index >= 0 && index <= 6) {
            colorScheme = index;
        }
    }

    /**
     * Set word-wrap and newline-skip modes and recompute the layout.
     */
    public void setWrapOptions(boolean skip, boolean wrap) {
        // Only a change in either flag does anything.
        if (skipNewlines != skip || wordWrap != wrap) {
            skipNewlines = skip;
            wordWrap     = wrap;
            // With no file open, the flags are only stored.
            if (fileType <= 0) return;

            // Uses the same relayout as setLayout: the top line's distance from the buffer start
            // becomes the new top index after a refill from fileOffsets[0].
            int topPos = (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
            for (int i = 0; i < lineSlots; i++) {
                lineStarts[i] = topPos;
            }
            for (int i = 0; i < historySize; i++) {
                fileOffsets[i] = fileOffsets[0];
                charStarts[i]  = 0;
            }
            reload();
        }
    }

    public void setFontIndex(int index) {
        // Only a new index in 0 to 5 is taken. setLayout receives it as a parameter, so it runs
        // before the field is set.
        if (index >= 0 && index <= 5 && fontIndex != index) {
            setLayout(index, viewMode);
            fontIndex = index;
        }
    }

    public void setLanguage(int index) {
        // Takes effect the next time the built-in text or the strings are loaded.
        language = index;
    }

    public void setTimeoutSec(int sec) {
        // Zero turns the idle timeout off.
        timeoutSec = sec;
    }

    public void setShowScrollbar(boolean show) {
        showScrollbar = show;
    }

    public void setTimeOffset(int offset) {
        // Read by formatClock.
        timeOffset = offset;
    }

    /**
     * Display the file picker screen for the user to open a new file.
     */
    private void showPicker() {
        // The picker is built once and shown again on later calls.
        if (picker == null) {
            picker = new FilePickerScreen(this, ElsaRex.instance, this, false, false);
        }
        Display.getDisplay(ElsaRex.instance).setCurrent(picker);
    }

    protected void showNotify() {
        // Resumes auto-paging and the idle count in run.
        paused = false;
        System.out.println("Ebook showNotify");
    }

    /**
     * Switch between the opened file and the built-in text (mode 1),
     * remembering the reading position of each.
     */
    public void switchMode(int mode) {
        // Switching to the mode already shown does nothing.
        if (textMode == mode) {
            return;
        }
        textMode = mode;

        // Leaving mode 1 stores the built-in text's position in helpOffset and helpPos, then
        // reopens the user's file at savedOffset and textPos.
        if (mode != 1 && !firstUse) {
            helpOffset = fileOffsets[0];
            helpPos    = (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
            if (FileBrowser.getFileType(dirName) == FileBrowser.TYPE_ZIP) {
                openZipFile(dirName, fileName);
            } else {
                openFile(dirName + "/" + fileName);
            }
            for (int i = 0; i < historySize; i++) {
                fileOffsets[i] = savedOffset;
                charStarts[i]  = 0;
            }
            for (int i = 0; i < lineSlots; i++) {
                lineStarts[i] = textPos;
            }
            reload();
            return;
        }

        // Entering mode 1 stores the user's file position in savedOffset and textPos for the
        // return.
        savedOffset = fileOffsets[0];
        textPos     = (textBufSize + lineStarts[0] - charStarts[0]) % textBufSize;
        // On first use there is no earlier built-in position, so the built-in text starts from the
        // current one.
        if (firstUse) {
            helpOffset = savedOffset;
            helpPos    = textPos;
        }
        // Opens the built-in text and places it at its saved position.
        openHelpText();
        for (int i = 0; i < historySize; i++) {
            fileOffsets[i] = helpOffset;
            charStarts[i]  = 0;
        }
        for (int i = 0; i < lineSlots; i++) {
            lineStarts[i] = helpPos;
        }
        reload();
    }

    /**
     * File picker that opens the chosen file in the reader and lays out its
     * first page.
     */
    private static class FilePickerScreen extends FileBrowser {

        /**
         * The reader whose file fields this picker sets.
         */
        private final EbookCanvas owner;

        public FilePickerScreen(EbookCanvas owner, ElsaRex midlet, Displayable parent,
                              boolean multiSelect, boolean multiLevel) {
            super(midlet, parent, multiSelect, multiLevel);
            this.owner = owner;
        }

        /**
         * Multi-selection results are not acted on.
         */
        protected void onSelected(String chosenDir, String chosenFile[], int index) {
        }

        /**
         * Opens the choice as a zip entry or as a plain file, depending on whether the folder is a
         * zip archive.
         */
        protected void onFileChosen(String chosenDir, String chosenFile) {
            System.out.println("File Name === " + chosenDir + "/" + chosenFile);
            if (FileBrowser.getFileType(chosenDir) == FileBrowser.TYPE_ZIP) {
                System.out.println("ZIP = " + chosenDir);
                System.out.println("fname = " + chosenFile);
                owner.dirName = chosenDir;
                owner.fileName = chosenFile;
                owner.openZipFile(owner.dirName, owner.fileName);
            } else {
                owner.dirName = chosenDir;
                owner.fileName = chosenFile;
                owner.openFile(owner.dirName + "/" + owner.fileName);
            }

            // The open left the position at offset 0, so reload shows the first page; firstUse and
            // textMode then mark the user's file as the one shown.
            owner.reload();
            owner.firstUse = false;

            owner.textMode = 0;

            System.gc();
        }
    }

    /**
     * Minimal ZIP archive reader stub.
     */
    private class ZipReader {

        ZipReader(String zipPath) {
        }

        public void close() {
        }

        public ZipEntry openEntry(String entryName) {
            return null;
        }

        public InputStream openStream(ZipEntry entry) {
            return null;
        }
    }

    /**
     * Minimal ZIP entry descriptor stub.
     */
    private class ZipEntry {

        public int size() {
            return 0;
        }
    }
}
