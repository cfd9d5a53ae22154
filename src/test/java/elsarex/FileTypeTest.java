/*
 * Checks that FileBrowser.getFileType maps the last four characters of a name, in any case, to a
 * type constant. Jar and zip both give TYPE_ZIP, a name under four characters gives -1, and any
 * other name gives 0.
 */
package elsarex;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileTypeTest {
    @Test
    public void typeComesFromTheLastFourCharactersInAnyCase() throws Exception {
        // FileBrowser is a List: the emulated device must be there first.
        AppDriver.start();
        assertEquals(FileBrowser.TYPE_MP3, FileBrowser.getFileType("Song.Mp3"));
        assertEquals(FileBrowser.TYPE_WAV, FileBrowser.getFileType("a.WAV"));
        assertEquals(FileBrowser.TYPE_3GP, FileBrowser.getFileType("clip.3gp"));
        assertEquals(FileBrowser.TYPE_TXT, FileBrowser.getFileType("book.txt"));
        assertEquals(-1, FileBrowser.getFileType("abc"));
        assertEquals(0, FileBrowser.getFileType("readme"));
        // This name ends in "p33", so the type is 0 even though ".mp3" appears earlier in it.
        assertEquals(0, FileBrowser.getFileType("song.mp33"));
        // A jar is a zip archive.
        assertEquals(FileBrowser.TYPE_ZIP, FileBrowser.getFileType("app.JAR"));
        assertEquals(FileBrowser.TYPE_ZIP, FileBrowser.getFileType("x.zip"));
    }
}
