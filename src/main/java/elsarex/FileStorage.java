package elsarex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Reads, writes and manages files on the device filesystem through FileConnection.
 */
public class FileStorage implements FileStore {
	/**
	 * Path of the file behind input or output. A call naming any other path reopens the stream;
	 * because both streams start null, the first read or write always opens.
	 */
	private String currentPath = "";
	private InputStream input = null;
	private OutputStream output = null;
    /**
     * Filled on the first listRoots call; later calls return this same array without asking the
     * registry again.
     */
    private String[] roots = null;

    /**
     * Nulling each stream after closing it is what makes readBytes and writeBytes reopen on their
     * next call. If closing input throws, output is left open.
     */
    public void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
        if (output != null) {
            output.close();
            output = null;
        }
    }

    public boolean rename(String from, String to) throws IOException {
        // Moves by copying: the target is created, filled one byte at a time until read returns
        // -1, and only then is the source deleted. create throws if the target already exists, and
        // in that case the source is untouched.
        FileConnection fcOld = (FileConnection) Connector.open("file:///"+ from);
        FileConnection fcNew = (FileConnection) Connector.open("file:///"+ to);
        fcNew.create();
        DataOutputStream dos = fcNew.openDataOutputStream();
        DataInputStream dis = fcOld.openDataInputStream();
        int chr;
        while ((chr = dis.read()) != -1)
            dos.write(chr);
        dos.close();
        dis.close();
        fcOld.delete();
        fcOld.close();
        fcNew.close();
        return true;
    }

    public boolean createFile(String filename) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ filename);
        try {
            // The finally block closes the connection even when create throws, for example on an
            // existing file, so true is returned only after a successful create.
            fc.create();
        } finally {
            fc.close();
        }
        return true;
    }

    public boolean delete(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ path);
        fc.delete();
        fc.close();
        return true;
    }

    public boolean exists(String filename) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ filename);
        boolean result = fc.exists();
        fc.close();
        return result;
    }

    public String[] listRoots() {
        if (roots == null) {
            // The enumeration can be walked only once, so the names are copied into the cached
            // array.
            Enumeration rootNames = FileSystemRegistry.listRoots();
            Vector rootList = new Vector();
            while (rootNames.hasMoreElements())
                rootList.addElement(rootNames.nextElement());            
            roots = new String[rootList.size()];
            for (int i = 0; i < rootList.size(); i++)
                roots[i] = (String)rootList.elementAt(i);
        }
        return roots;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isDirectory(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ path);
        boolean result = fc.isDirectory();
        fc.close();
        return result;
    }

    public int getFileSize(String path) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ path);
        int result = (int)fc.fileSize();        
        fc.close();        
        return result;        
    }

    public String[] listFiles(String dirPath) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ dirPath);
        Vector entries = new Vector();
        // Entry names come back in enumeration order and are copied into an array of the same
        // size; an empty directory gives a zero-length array.
        Enumeration enumeration = fc.list();
        fc.close();
        while (enumeration.hasMoreElements())
            entries.addElement(enumeration.nextElement());
        int size = entries.size();
        String[] contents = new String[size];
        for (int i = 0; i < size; i++)
            contents[i] = (String) entries.elementAt(i);
        return contents;
    }

    // Opens the file for reading and makes it the current file.
    public void open(String filename) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file:///"+ filename);
        input = fc.openInputStream();
        fc.close();
        // currentPath changes only after the stream has opened, so a failed open keeps the old
        // path.
        currentPath = filename;
    }

    public int readBytes(String filename, byte[] dest, int off, int len) throws IOException {
        // Reopens when another file is named or no stream is held, for example after close or a
        // failed seek. A failed open returns 0 rather than throwing, while the end of the file
        // comes back as -1 from read.
        if (!filename.equals(currentPath) || input == null) {
                try {
                    // Errors from closing the old streams are ignored so the new file can still be
                    // opened.
                    close();
                } catch (Exception e) {
                }
                try {
                    open(filename);
                } catch (Exception e) {
                    return 0;
                }
        }
        return input.read(dest, off, len);
    }

    // Reopens the current file for reading and skips the given number of bytes.
    public boolean seek(String filename, int offset) throws IOException {
        try {
            close();
        } catch (Exception e) {
        }
        try {
            open(currentPath);
        } catch (Exception e) {
            return false;
        }
        // A stream cannot move backward, so the file is read again from byte 0, making offset
        // absolute: seek to 100 after reading 300 bytes reopens and skips 100.
        input.skip(offset);
        return true;
    }

    public int writeBytes(String filename, byte[] src, int off, int len) throws IOException {
        // Same reopen rule as readBytes, and the switch also closes any open input stream.
        if (!filename.equals(currentPath) || output == null) {
            try {
                close();
            } catch (Exception e) {
            }
            FileConnection fc = (FileConnection) Connector.open("file:///"+ filename);
            output = fc.openOutputStream();
            fc.close();
            currentPath = filename;
        }
        if (output != null)
            output.write(src, off, len);
        return len;
    }

}
