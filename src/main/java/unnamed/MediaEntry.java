package unnamed;

public final class MediaEntry {

	public String label;
	public int mediaType;
	/**
	 * Starts at -1 and playlistIndex starts at 0; nothing here assigns them.
	 */
	public int queuePos = -1;
	public short playlistIndex = 0;

	public PathNode owner;

	public MediaEntry(String label, int mediaType, PathNode owner) {
		this.label = label;
		this.mediaType = mediaType;
		this.owner = owner;
	}
}
