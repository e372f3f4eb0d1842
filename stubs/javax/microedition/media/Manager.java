/*
 * Stand-in for the JSR-135 (MMAPI) class javax.microedition.media.Manager: MicroEmulator 2.0.4's
 * own createPlayer returns no player. This one reads "file://" media through the JSR-75
 * FileConnection of the host, or a stream, and hands it to StubPlayer (no sound is played);
 * "capture://audio" gives a recording player with a RecordControl. Only the members the MIDlet
 * calls.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager
{
	private Manager()
	{
	}

	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		if (locator == null)
		{
			throw new IllegalArgumentException("locator is null");
		}
		if (locator.equals("capture://audio"))
		{
			return new StubPlayer(null, "audio/x-wav", null);
		}
		if (!locator.startsWith("file://"))
		{
			throw new MediaException("Unsupported locator: " + locator);
		}
		FileConnection file = (FileConnection) Connector.open(fileUrl(locator), Connector.READ);
		try
		{
			InputStream in = file.openInputStream();
			try
			{
				return new StubPlayer(readAll(in), null, locator);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			file.close();
		}
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
	{
		if (stream == null)
		{
			throw new IllegalArgumentException("stream is null");
		}
		return new StubPlayer(readAll(stream), type, null);
	}

	/** "file://x/y" and "file:///x/y" both become "file:///x/y", the form the JSR-75 host takes. */
	static String fileUrl(String locator)
	{
		String rest = locator.substring(7);
		while (rest.startsWith("/"))
		{
			rest = rest.substring(1);
		}
		return "file:///" + rest;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
