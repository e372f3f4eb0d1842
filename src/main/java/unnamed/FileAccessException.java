package unnamed;

public class FileAccessException extends Exception
{
	public FileAccessException(String s)
	{
		super(s);
	}
	
	public FileAccessException()
	{
		super();
	}
}
