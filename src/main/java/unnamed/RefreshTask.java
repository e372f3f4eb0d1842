package unnamed;

/**
 * A refresh task: Refresher calls tick on its worker thread once every interval ticks.
 */
public interface RefreshTask
{
	/**
	 * Runs off the UI event thread, and calling Canvas.repaint from here is allowed.
	 */
	public void tick();
}
