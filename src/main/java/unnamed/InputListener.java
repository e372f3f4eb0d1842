package unnamed;

/**
* A callback class for classes which take the outcome of an input form.
*/
public interface InputListener
{
	/**
	* Takes the form's return code, or -1 when the form was cancelled.
	*/
	public void onInput(int code);
}
