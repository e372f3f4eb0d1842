package unnamed;

/**
 * Plain holder of a label, a target entry, an index and a destination.
 */
public final class ItemInfo
{
	public FileEntry target;
	public int index;
	public String destination;
	public String label;

	public ItemInfo(String label, FileEntry target, int index, String destination)
	{
		this.label = label;
		this.target = target;
		this.index = index;
		this.destination = destination;
	}
}
