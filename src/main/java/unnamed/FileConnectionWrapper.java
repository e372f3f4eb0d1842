package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Adapts one FileConnection to FileHandle. The connection is null until open succeeds and again
 * after close succeeds.
 */
class FileConnectionWrapper implements FileHandle {

	private FileConnection connection;

	/**
	 * Reports whether the connected path exists.
	 */
	public final boolean exists() {

		return this.connection.exists();
	}

	public final boolean canRead() {

		return this.connection.canRead();
	}

	public final boolean canWrite() {

		return this.connection.canWrite();
	}

	/**
	 * Deletes the target. It returns true or throws, never false.
	 */
	public final boolean delete() throws IOException {

		this.connection.delete();
		return true;
	}

	/**
	 * Creates the file on the connection. It returns true or throws.
	 */
	public final boolean create() throws IOException {

		this.connection.create();
		return true;
	}

	public final boolean open(String path) {

		boolean opened = true;

		try {
			this.connection = (FileConnection) Connector.open("file:///" + path);
		} catch (Exception e) {
			this.connection = null;
			System.err.println("Open connection '" + path + "' failed: " + e.getMessage());
			opened = false;
		}

		return opened;
	}

	/**
	 * On failure the connection is kept, so a later close can try again.
	 */
	public final boolean close() {

		boolean closed = true;

		try {
			this.connection.close();
			this.connection = null;
		} catch (Exception e) {
			System.err.println("Close connection failed: " + e.getMessage());
			closed = false;
		}

		return closed;
	}

	/**
	 * Creates a directory. It returns true or throws.
	 */
	public final boolean mkdir() throws IOException {

		this.connection.mkdir();
		return true;
	}

	public final InputStream openInputStream() {

		InputStream stream = null;
		if (this.connection != null) {
			try {
				stream = this.connection.openInputStream();
			} catch (Exception e) {
				stream = null;
				System.out.println(e.getMessage());
			}
		}

		return stream;
	}

	public final OutputStream openOutputStream() {

		OutputStream stream = null;
		if (this.connection != null) {
			try {
				stream = this.connection.openOutputStream();
			} catch (Exception e) {
				stream = null;
				System.out.println("openOutputStream failed: " + e.getMessage());
			}
		}

		return stream;
	}

	/**
	 * Returns an empty list both when there is no connection and when listing fails, such as for
	 * a missing card.
	 */
	public final Enumeration list(boolean includeHidden) {

		if (this.connection != null) {
			try {
				return this.connection.list("*", includeHidden);
			} catch (Exception e) {
				System.err.println("Can't list the directory: " + e.getMessage());
			}
		}

		return new java.util.Vector().elements();
	}

	/**
	 * Returns the free space of the file system that holds the path.
	 */
	public final long availableSize() {

		return this.connection.availableSize();
	}

	public final long lastModified() {

		return this.connection.lastModified();
	}

	public final long fileSize() throws IOException {

		return this.connection.fileSize();
	}

	/**
	 * Returns false with no connection.
	 */
	public final boolean isDirectory() {

		boolean directory = false;
		if (this.connection != null) {
			directory = this.connection.isDirectory();
		}

		return directory;
	}

	public final boolean isHidden() {

		return this.connection.isHidden();
	}
}
