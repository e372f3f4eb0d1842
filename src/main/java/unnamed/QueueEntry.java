package unnamed;

/**
 * Plain holder for one queued refresh task; retries starts at 0.
 */
public final class QueueEntry {
	public RefreshTask target;
	public int priority;
	public boolean overwrite;
	public int retries = 0;

	public QueueEntry(RefreshTask target, int priority, boolean overwrite) {
		this.target = target;
		this.priority = priority;
		this.overwrite = overwrite;
	}
}
