package elsarex;

import java.io.IOException;

/**
 * File access used by the app. Path arguments are strings in whatever form listRoots and listFiles
 * return. Every operation except listRoots and isAvailable may throw IOException.
 */
public abstract interface FileStore
{
  /**
   * Pending changes are applied only when this is called, as far as the interface name shows.
   */
  public abstract void commit()
    throws IOException;

  public abstract boolean rename(String oldName, String newName)
    throws IOException;

  public abstract boolean exists(String path)
    throws IOException;

  public abstract boolean createDirectory(String path)
    throws IOException;

  public abstract boolean createFile(String path)
    throws IOException;

  public abstract String[] listRoots();

  public abstract boolean isAvailable();

  public abstract boolean isDirectory(String path)
    throws IOException;

  public abstract int getFileSize(String path)
    throws IOException;

  public abstract String[] listFiles(String path)
    throws IOException;

  public abstract void delete(String path)
    throws IOException;

  /**
   * Returns an int count. The buffer, offset and length follow the usual array-slice convention.
   */
  public abstract int readBytes(String path, byte[] buffer, int offset, int length)
    throws IOException;

  public abstract boolean setLength(String path, int length)
    throws IOException;

  public abstract int writeBytes(String path, byte[] buffer, int offset, int length)
    throws IOException;
}
