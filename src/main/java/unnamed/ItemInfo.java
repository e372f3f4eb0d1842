package unnamed;

/**
 * Plain holder of a label, a target entry, an index and a path.
 */
public final class ItemInfo
{
	public FileEntry target;
	public int index;
	public String path;
	public String label;

	public ItemInfo(String label, FileEntry target, int index, String path)
	{
		this.label = label;
		this.target = target;
		this.index = index;
		this.path = path;
	}
}
