/*
 * Declares path-based file access: opening, reads and writes through a caller's buffer with an
 * offset and length, seeking, renaming, creating, deleting, existence and directory checks, and
 * listing roots and directory contents. It also has an availability check. Every member except
 * listRoots and isAvailable declares IOException.
 */
package elsarex;

import java.io.IOException;

public interface FileStore
{
  public abstract void close()
    throws IOException;

  public abstract boolean rename(String oldName, String newName)
    throws IOException;

  public abstract boolean createFile(String path)
    throws IOException;

  public abstract boolean delete(String path)
    throws IOException;

  public abstract boolean exists(String path)
    throws IOException;

  public abstract String[] listRoots();

  public abstract boolean isAvailable();

  public abstract boolean isDirectory(String path)
    throws IOException;

  /**
   * Sizes and seek offsets are int, so a size beyond Integer.MAX_VALUE cannot be reported.
   */
  public abstract int getFileSize(String path)
    throws IOException;

  public abstract String[] listFiles(String path)
    throws IOException;

  public abstract void open(String path)
    throws IOException;

  public abstract int readBytes(String path, byte[] buffer, int offset, int length)
    throws IOException;

  public abstract boolean seek(String path, int offset)
    throws IOException;

  public abstract int writeBytes(String path, byte[] buffer, int offset, int length)
    throws IOException;
}
