/*
 * Wraps one vendor FileConnection behind the FileHandle interface: open stores the connection, the
 * query and stream methods use it, and close releases it. Callers must open first. While no
 * connection is held, list, isDirectory and the stream methods return an empty list, false or
 * null.
 */
package unnamed;

class MotorolaFileHandle implements FileHandle
{
	/**
	 * Null before open, after close, and after a failed open.
	 */
	private com.motorola.io.file.FileConnection connection;

	public final boolean close()
	{
		try
		{
			connection.close();
			// Cleared so the null-guarded methods treat the handle as closed; if close throws, the
			// field keeps its old value and false is returned.
			connection = null;
		} catch (Exception e)
		{
			System.err.println("Close connection failed: " + e.getMessage());
			return false;
		}

		return true;
	}

	public final boolean open(String path)
	{
		try
		{
			connection = (com.motorola.io.file.FileConnection) javax.microedition.io.Connector
					.open("file:///" + path);
		} catch (Exception e)
		{
			connection = null;
			System.err.println("Open connection '" + path + "' failed: "
					+ e.getMessage());

			return false;
		}

		return true;
	}

	public final java.util.Enumeration list(boolean includeHidden)
	{
		if (connection != null)
		{
			try
			{
				// Lists every entry with the "*" filter; returns an empty list if there is no
				// connection or listing fails.
				return connection.list("*", includeHidden);
			} catch (Exception e)
			{
				System.err.println("Can't list the directory: "
						+ e.getMessage());
			}
		}

		return new java.util.Vector().elements();
	}

	public final boolean isDirectory()
	{
		boolean result = false;
		if (connection != null)
		{
			// Without a connection this reports false, the same as for a plain file.
			result = connection.isDirectory();
		}

		return (result);
	}

	public final java.io.InputStream openInputStream()
	{
		java.io.InputStream inputStream = null;
		if (connection != null)
		{
			try
			{
				inputStream = connection.openInputStream();
			} catch (Exception e)
			{
				inputStream = null;
				System.out.println(e.getMessage());
			}
		}

		// Null means either no connection or a failed stream open; callers must check.
		return (inputStream);
	}

	public final java.io.OutputStream openOutputStream()
	{
		java.io.OutputStream outputStream = null;
		if (connection != null)
		{
			try
			{
				outputStream = connection.openOutputStream();
			} catch (Exception e)
			{
				outputStream = null;
				System.out.println("openOutputStream failed: "
						+ e.getMessage());
			}
		}

		return (outputStream);
	}

	/**
	 * These methods have no null check and throw if open did not succeed or close has run.
	 */
	public final boolean create() throws java.io.IOException
	{
		return (connection.create());
	}

	public final boolean delete() throws java.io.IOException
	{
		return (connection.delete());
	}

	public final boolean canRead()
	{
		return (connection.canRead());
	}

	public final boolean canWrite()
	{
		return (connection.canWrite());
	}

	public final boolean exists()
	{
		return (connection.exists());
	}

	public final boolean mkdir() throws java.io.IOException
	{
		return (connection.mkdir());
	}

	public final long availableSize()
	{
		return (connection.availableSize());
	}

	public final boolean isHidden()
	{
		return (connection.isHidden());
	}

	public final long lastModified()
	{
		return (connection.lastModified());
	}

	public final long fileSize() throws java.io.IOException
	{
		return (connection.fileSize());
	}
}
