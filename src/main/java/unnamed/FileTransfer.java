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
	public final void startCopy(String filename, String from) {
		this.log = "";
		if (filename.endsWith("/")) {
			this.validateDir(from, filename);
		} else {
			this.validateDir(from, new StringBuffer(String.valueOf(filename)).append("/").toString());
		}
		this.showLog();
	}

	/**
	 * Deletes from+filename and returns true only when it existed, was writable and the delete
	 * succeeded; each failure appends a line to log.
	 */
	private boolean validateFile(String from, String filename) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(new StringBuffer(String.valueOf(from)).append(filename).toString());
			if (!this.currentFile.exists()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(filename).append(this.midlet.language.get(135)).toString();
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.canWrite()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(filename).append(this.midlet.language.get(136)).toString();
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.delete()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(137)).append(filename).append("\n").toString();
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
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(137)).append(filename).append("\n").append(ex.getMessage()).append("\n").toString();
			System.out.println(ex.getMessage());
			return false;
		}
	}

	/**
	 * Creates the directory from+filename; an existing entry counts as failure, and existence is
	 * checked again after mkdir in case mkdir reports success without creating it.
	 */
	private boolean validateDir(String from, String filename) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}

			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(new StringBuffer(String.valueOf(from)).append(filename).toString());
			if (this.currentFile.exists()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(filename).append(this.midlet.language.get(138)).toString();
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}

			if (!this.currentFile.mkdir()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(139)).append(filename).append("!\n").toString();

				this.currentFile.close();
				this.currentFile = null;
				return false;
			}

			if (!this.currentFile.exists()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(139)).append(filename).append("\n").toString();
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
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(139)).append(filename).append("\n").append(ex.getMessage()).append("\n").toString();
			return false;
		}
	}

	/**
	 * Copies s1+s2 into directory s3 as s3+s4; fails if s3 is not an existing directory or s4
	 * already exists there, so nothing is overwritten.
	 */
	private boolean copyFile(String s1, String s2, String s3, String s4) {
		try {
			if (this.currentFile != null) {
				this.currentFile.close();
				this.currentFile = null;
			}
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(new StringBuffer(String.valueOf(s1)).append(s2).toString());
			if (!this.currentFile.exists()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(s2).append(this.midlet.language.get(135)).toString();
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			if (!this.currentFile.canWrite()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(s2).append(this.midlet.language.get(136)).toString();
				this.currentFile.close();
				this.currentFile = null;
				return false;
			}
			final FileHandle target = FileAccess.createFileHandle();
			target.open(s3);
			if (target.exists() && target.isDirectory()) {
				target.close();
				target.open(new StringBuffer(String.valueOf(s3)).append(s4).toString());
				if (target.exists()) {
					this.log = new StringBuffer(String.valueOf(this.log)).append(s4).append(this.midlet.language.get(138)).toString();
					target.close();
					this.currentFile.close();
					this.currentFile = null;
					return false;
				}
				if (!target.create()) {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(139)).append(s4).append("!\n").toString();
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
			this.log = new StringBuffer(String.valueOf(this.log)).append(s3).append(this.midlet.language.get(135)).toString();
			target.close();
			this.currentFile.close();
			this.currentFile = null;
			return false;
		} catch (Exception ex) {
			this.currentFile = null;
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(139)).append(s4).append("!\n").append(ex.getMessage()).append("\n").toString();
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
	 * and full path if the file exists under targetPath.
	 */
	public final void reportResult(FileEntry fileEntry, String from, String targetPath) {
		Date date = new Date();
		this.log = "";
		this.log = new StringBuffer(String.valueOf(this.log)).append(from).append("\n").toString();

		if (fileEntry.kind == 0) {
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(159)).append("\n").toString();
		} else {
			switch (fileEntry.kind) {
				case 5: {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(163)).toString();
					break;
				}
				case 1: {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(160)).toString();
					break;
				}
				case 2: {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(161)).toString();
					break;
				}
				case 3: {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(162)).toString();
					break;
				}
				case 6: {
					this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(164)).toString();
					break;
				}
			}
			// Kind 4 prints the extension followed by a suffix string instead of wrapping it in
			// parentheses.
			if (fileEntry.kind != 4) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(" (").toString();
			}
			int lastDotPos;
			// 46 is '.', so for "song.mp3" this appends "MP3"; a name with no dot adds no
			// extension.
			if ((lastDotPos = fileEntry.name.lastIndexOf(46)) >= 0) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(fileEntry.name.substring(lastDotPos + 1).toUpperCase()).toString();
			}
			if (fileEntry.kind == 4) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(165)).append("\n").toString();
			} else {
				this.log = new StringBuffer(String.valueOf(this.log)).append(")\n").toString();
			}
		}
		try {
			this.currentFile = FileAccess.createFileHandle();
			this.currentFile.open(new StringBuffer(String.valueOf(targetPath)).append(fileEntry.name).toString());
			if (!this.currentFile.exists()) {
				this.currentFile.close();
				this.currentFile = null;
				this.showLog();
				return;
			}
			if (!this.currentFile.isDirectory()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(String.valueOf(this.currentFile.fileSize())).append(" bytes\n").toString();
			}
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(166)).toString();

			if (!this.currentFile.canWrite()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(167)).toString();
			}
			if (this.currentFile.isHidden()) {
				this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(168)).toString();
			}
			this.log = new StringBuffer(String.valueOf(this.log)).append("\n").toString();

			date.setTime(this.currentFile.lastModified());
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(169)).append(date.toString()).append("\n").toString();
			this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(42)).append(": ").append(targetPath).append(fileEntry.name).append("\n").toString();
		} catch (Exception ex) {
			this.log = new StringBuffer(String.valueOf(this.log)).append(ex.getMessage()).toString();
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
	public final void processQueue(Vector vector, String targetPath) {
		this.log = "";
		int i = 1;
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements()) {
			ItemInfo item = (ItemInfo) enumeration.nextElement();

			// A non-null targetPath overrides each item's own destination.
			if (targetPath != null) {
				item.path = targetPath;
			}

			// For kind 0 only index 1 (delete) is run; any other index only adds a message.
			if (item.target.kind == 0) {
				switch (item.index) {
					case 1: {
						if (!this.validateFile(item.label, item.target.name)) {
							i = 0;
						}
						continue;
					}
					default: {
						this.log = new StringBuffer(String.valueOf(this.log)).append(this.midlet.language.get(134)).toString();
					}
				}
				continue;
			}

			switch (item.index) {
				case 1: {
					if (!this.validateFile(item.label, item.target.name)) {
						i = 0;
					}
					continue;
				}
				case 7:
				case 2: {
					if (!this.copyFile(item.label, item.target.name, item.path, item.target.name)) {
						i = 0;
					}
					continue;
				}
				// Indexes 3 and 6 copy and then delete the source, which moves it; the source is
				// kept when the copy fails.
				case 6:
				case 3: {
					if (this.copyFile(item.label, item.target.name, item.path, item.target.name)) {
						if (this.validateFile(item.label, item.target.name)) continue;
						i = 0;
						continue;
					}
					i = 0;
					continue;
				}
				// Index 4 copies within the source directory under the name in item.path, then
				// deletes the old name, which renames the file.
				case 4: {
					if (this.copyFile(item.label, item.target.name, item.label, item.path)) {
						if (this.validateFile(item.label, item.target.name)) continue;
						i = 0;
						continue;
					}
					i = 0;
				}
			}

		}
		this.showLog();
	}
}
