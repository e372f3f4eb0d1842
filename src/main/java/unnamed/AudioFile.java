package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Handle on one file path. Callers reuse a handle by calling create again with a new path, as the
 * skin and art loaders do.
 */
public abstract interface AudioFile
{
    public abstract Enumeration list(boolean includeHidden);

    public abstract boolean create(String path);

    public abstract boolean close();

    public abstract boolean delete();

    public abstract InputStream openInputStream();

    public abstract OutputStream openOutputStream();

    public abstract long totalSize();

    public abstract boolean exists();

    public abstract boolean isHidden();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isDirectory();

    public abstract long fileSize();

    public abstract boolean isRoot();

    public abstract long lastModified();
}
