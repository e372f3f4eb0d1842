/*
 * Checked exception that may carry a message or none.
 */
package unnamed;

public class FileAccessException extends Exception
{
	public FileAccessException(String message)
	{
		super(message);
	}
	
	public FileAccessException()
	{
		super();
	}
}
