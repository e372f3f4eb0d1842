package unnamed;

public final class MediaEntry {

	public String label;
	public int code;
	/**
	 * Starts at -1 and selected starts at 0; nothing here assigns them.
	 */
	public int parentIndex = -1;
	public short selected = 0;

	public PathNode owner;

	public MediaEntry(String label, int code, PathNode owner) {
		this.label = label;
		this.code = code;
		this.owner = owner;
	}
}
