/*
 * Chooses a FileHandle implementation by reflection from the static mode, so setMode must run
 * before createFileHandle; canOpen opens and closes a path to test it.
 */
package unnamed;

/**
* Allows access to files on the mobile phone, either through the Motorola
* file API or through JSR 75.
*/
public final class FileAccess
{
	/**
	 * 1 selects the vendor handle; 0, the default, and any other value use JSR 75.
	 */
	private static int mode;

   public static boolean canOpen(String url)
   {
   	try
   	{
			FileHandle handle;

			if ((handle = createFileHandle()) == null)
			{
				return false;
			}

			boolean open = handle.open(url);
			handle.close();

			return open;
		} catch (Exception e)
		{
		}

   	return false;
   }

	public static FileHandle createFileHandle()
	{
		try
		{
			if (mode == 1)
			{
				return ((FileHandle) (Class.forName("unnamed.MotorolaFileHandle").newInstance()));
			} else
			{
				// Throws when JSR 75 is absent, so the method returns null.
				Class.forName("javax.microedition.io.file.FileConnection");

				return ((FileHandle) (Class.forName("unnamed.FileConnectionWrapper").newInstance()));
			}
		} catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		return null;
	}

	public static void setMode(int newMode)
	{
		mode = newMode;
	}
}
