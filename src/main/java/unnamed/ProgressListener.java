package unnamed;

/**
* A callback class for classes which report progress.
*/
public interface ProgressListener
{
	/**
	* Sets the complete progress.
	*/
	public void setProgress(int code);
}
