package unnamed;

public final class FileEntry {
	public String name; // file entry name
	/**
	 * Entries with kind 1 are treated as files by the image viewer.
	 */
	public int kind; // type of file/folder

	public int size; // file/folder size
	/**
	 * Every new entry starts unflagged; the constructor does not set it.
	 */
	public boolean flagged = false;

	public FileEntry(String fileName, int fileKind, int fileSize) {
		name = fileName;
		kind = fileKind;
		size = fileSize;
	}
}
