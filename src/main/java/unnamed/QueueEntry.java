package unnamed;

/**
 * Plain holder for one queued refresh task; ticks starts at 0.
 */
public final class QueueEntry {
	public RefreshTask target;
	public int interval;
	public boolean overwrite;
	public int ticks = 0;

	public QueueEntry(RefreshTask target, int interval, boolean overwrite) {
		this.target = target;
		this.interval = interval;
		this.overwrite = overwrite;
	}
}
