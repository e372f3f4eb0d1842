package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import valsafen.ValsaFen;

/**
 * Holds at most one open file handle in currentFile; every path closes and nulls it before
 * returning so the next call starts clean.
 */
public final class FileTransfer {
	public Displayable nextScreen;
	private ValsaFen midlet;
	private String log;
	private FileHandle currentFile;

	public FileTransfer(ValsaFen midlet, Displayable nextScreen) {
		this.midlet = midlet;
		this.nextScreen = nextScreen;
	}

	/**
	 * A trailing slash is added when missing so the path always names a directory.
	 */
	public final void createFolder(String name, String dir) {
		this.log = "";
		if (name.endsWith("/")) {
			this.createDir(dir, name);
		} else {
			this.createDir(dir, name + "/");
		}
		this.showLog();
	}

	/**
	 * Deletes dir+name and returns true only when it existed, was writable and the delete
	 * succeeded; each failure appends a line to log.
	 */
	private boolean deleteFile(String dir, String name) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(dir + name);
			if (!this.currentFile.exists()) {
				this.log += name + this.midlet.language.get(135);
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.canWrite()) {
				this.log += name + this.midlet.language.get(136);
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.delete()) {
				this.log += this.midlet.language.get(137) + name + "\n";
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			this.currentFile.close();
			this.currentFile = null;
			return true;
		} catch (Exception ex) {
			// close() reports its own failure, so it is safe even when the handle threw.
			if (this.currentFile != null) {
				this.currentFile.close();
			}
			this.currentFile = null;
			this.log += this.midlet.language.get(137) + name + "\n" + ex.getMessage() + "\n";
			System.out.println(ex.getMessage());
			return false;
		}
	}

	/**
	 * Creates the directory dir+name; an existing entry counts as failure, and existence is
	 * checked again after mkdir in case mkdir reports success without creating it.
	 */
	private boolean createDir(String dir, String name) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}

			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(dir + name);
			if (this.currentFile.exists()) {
				this.log += name + this.midlet.language.get(138);
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}

			if (!this.currentFile.mkdir()) {
				this.log += this.midlet.language.get(139) + name + "!\n";

				this.currentFile.close();
				this.currentFile = null;
				return false;
			}

			if (!this.currentFile.exists()) {
				this.log += this.midlet.language.get(139) + name + "\n";
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}

			this.currentFile.close();
			this.currentFile = null;
			return true;

		}
		catch (Exception ex) {
			if (this.currentFile != null) {
				this.currentFile.close();
			}
			this.currentFile = null;
			this.log += this.midlet.language.get(139) + name + "\n" + ex.getMessage() + "\n";
			return false;
		}
	}

	/**
	 * Copies fromDir+fromName into directory toDir as toDir+toName; fails if toDir is not an
	 * existing directory or toName already exists there, so nothing is overwritten.
	 */
	private boolean copyFile(String fromDir, String fromName, String toDir, String toName) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(fromDir + fromName);
			if (!this.currentFile.exists()) {
				this.log += fromName + this.midlet.language.get(135);
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.canWrite()) {
				this.log += fromName + this.midlet.language.get(136);
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			final FileHandle target = FileAccess.createFileHandle();
			target.open(toDir);
			if (target.exists() && target.isDirectory()) {
				target.close();
				target.open(toDir + toName);
				if (target.exists()) {
					this.log += toName + this.midlet.language.get(138);
					target.close();
					this.currentFile.close();
					this.currentFile = null;
					return false;
				}
				if (!target.create()) {
					this.log += this.midlet.language.get(139) + toName + "!\n";
					target.close();
					this.currentFile.close();
					this.currentFile = null;
					return false;
				}
				System.gc();
				final OutputStream out = target.openOutputStream();
				final InputStream in = this.currentFile.openInputStream();
				// Memory is collected first because this buffer is large; reading in chunks of
				// up to 850000 bytes stops at the end of the stream.
				final byte[] buffer = new byte[850000];
				int count = 850000;
				while (count >= 0) {
					// A read of -1 ends the loop; the continue skips the write for a read of 0 or
					// -1.
					if ((count = in.read(buffer)) <= 0) {
						continue;
					}
					out.write(buffer, 0, count);
				}
				out.close();
				in.close();
				this.currentFile.close();
				target.close();
				this.currentFile = null;
				System.gc();
				return true;
			}
			this.log += toDir + this.midlet.language.get(135);
			target.close();
			this.currentFile.close();
			this.currentFile = null;
			return false;
		} catch (Exception ex) {
			this.currentFile = null;
			this.log += this.midlet.language.get(139) + toName + "!\n" + ex.getMessage() + "\n";
			System.gc();
			return false;
		}
	}

	/**
	 * An empty log is replaced by a fixed language string so the help screen never opens blank.
	 */
	private void showLog() {
		this.midlet.fileTransfer = null;
		if (this.log.length() == 0) {
			this.log = this.midlet.language.get(99);
		}

		this.midlet.helpScreen = new HelpScreen(this.midlet, null, this.midlet.language.get(171), false, this.nextScreen);

		this.midlet.helpScreen.setText(this.log);
		this.midlet.helpScreen.show();
	}

	/**
	 * Builds a details text: path, kind label and extension, then size, flags, modification date
	 * and full path if the file exists under dir.
	 */
	public final void showInfo(FileEntry fileEntry, String label, String dir) {
		Date date = new Date();
		this.log = "";
		this.log += label + "\n";

		if (fileEntry.kind == 0) {
			this.log += this.midlet.language.get(159) + "\n";
		} else {
			switch (fileEntry.kind) {
				case 5: {
					this.log += this.midlet.language.get(163);
					break;
				}
				case 1: {
					this.log += this.midlet.language.get(160);
					break;
				}
				case 2: {
					this.log += this.midlet.language.get(161);
					break;
				}
				case 3: {
					this.log += this.midlet.language.get(162);
					break;
				}
				case 6: {
					this.log += this.midlet.language.get(164);
					break;
				}
			}
			// Kind 4 prints the extension followed by a suffix string instead of wrapping it in
			// parentheses.
			if (fileEntry.kind != 4) {
				this.log += " (";
			}
			int lastDotPos;
			// For "song.mp3" this appends "MP3"; a name with no dot adds no
			// extension.
			if ((lastDotPos = fileEntry.name.lastIndexOf('.')) >= 0) {
				this.log += fileEntry.name.substring(lastDotPos + 1).toUpperCase();
			}
			if (fileEntry.kind == 4) {
				this.log += this.midlet.language.get(165) + "\n";
			} else {
				this.log += ")\n";
			}
		}
		try {
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(dir + fileEntry.name);
			if (!this.currentFile.exists()) {
				this.currentFile.close();
				this.currentFile = null;
				this.showLog();
				return;
			}
			if (!this.currentFile.isDirectory()) {
				this.log += this.currentFile.fileSize() + " bytes\n";
			}
			this.log += this.midlet.language.get(166);

			if (!this.currentFile.canWrite()) {
				this.log += this.midlet.language.get(167);
			}
			if (this.currentFile.isHidden()) {
				this.log += this.midlet.language.get(168);
			}
			this.log += "\n";

			date.setTime(this.currentFile.lastModified());
			this.log += this.midlet.language.get(169) + date.toString() + "\n";
			this.log += this.midlet.language.get(42) + ": " + dir + fileEntry.name + "\n";
		} catch (Exception ex) {
			this.log += ex.getMessage();
		}
		// If createFileHandle threw, currentFile may be null here and this close would fail.
		this.currentFile.close();
		this.currentFile = null;
		this.showLog();
	}

	/**
	 * Runs each queued item in order; one failure does not stop later items, and every message
	 * collects in one log shown at the end.
	 */
	public final void processQueue(Vector queue, String targetPath) {
		this.log = "";
		int ok = 1;
		Enumeration enumeration = queue.elements();
		while (enumeration.hasMoreElements()) {
			ItemInfo item = (ItemInfo) enumeration.nextElement();

			// A non-null targetPath overrides each item's own destination.
			if (targetPath != null) {
				item.destination = targetPath;
			}

			// For kind 0 only index 1 (delete) is run; any other index only adds a message.
			if (item.target.kind == 0) {
				switch (item.index) {
					case 1: {
						if (!this.deleteFile(item.label, item.target.name)) {
							ok = 0;
						}
						continue;
					}
					default: {
						this.log += this.midlet.language.get(134);
					}
				}
				continue;
			}

			switch (item.index) {
				case 1: {
					if (!this.deleteFile(item.label, item.target.name)) {
						ok = 0;
					}
					continue;
				}
				case 7:
				case 2: {
					if (!this.copyFile(item.label, item.target.name, item.destination, item.target.name)) {
						ok = 0;
					}
					continue;
				}
				// Indexes 3 and 6 copy and then delete the source, which moves it; the source is
				// kept when the copy fails.
				case 6:
				case 3: {
					if (this.copyFile(item.label, item.target.name, item.destination, item.target.name)) {
						if (this.deleteFile(item.label, item.target.name)) continue;
						ok = 0;
						continue;
					}
					ok = 0;
					continue;
				}
				// Index 4 copies within the source directory under the name in item.destination,
				// then deletes the old name, which renames the file.
				case 4: {
					if (this.copyFile(item.label, item.target.name, item.label, item.destination)) {
						if (this.deleteFile(item.label, item.target.name)) continue;
						ok = 0;
						continue;
					}
					ok = 0;
				}
			}

		}
		this.showLog();
	}
}
