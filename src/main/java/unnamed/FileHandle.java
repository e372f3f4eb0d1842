package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Handle on one file path. Callers reuse a handle by calling open again with a new path, as the
 * skin and art loaders do.
 */
public abstract interface FileHandle
{
    /**
     * The other methods act on the path passed to the last open call.
     */
    public abstract boolean open(String path);

    public abstract boolean close();

    public abstract Enumeration list(boolean includeHidden);

    public abstract boolean exists();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isHidden();

    public abstract boolean isDirectory();

    public abstract boolean create() throws IOException;

    public abstract boolean delete() throws IOException;

    public abstract boolean mkdir() throws IOException;

    public abstract long availableSize();

    public abstract long fileSize() throws IOException;

    public abstract long lastModified();

    /**
     * These declare no IOException, so an open failure cannot surface as one here.
     */
    public abstract InputStream openInputStream();

    public abstract OutputStream openOutputStream();
}
