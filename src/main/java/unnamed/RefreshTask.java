package unnamed;

/**
 * A refresh task: Refresher calls scrollItems on its worker thread once every priority ticks.
 */
public interface RefreshTask
{
	public void scrollItems();
}
