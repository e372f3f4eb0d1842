/*
 * Reads and writes line-based text through a FileHandle, a bundled resource or an in-memory
 * string. Reading goes openFile or openResource, then beginRead, then repeated readLine calls.
 * openFile loads the whole file into memory, and the first byte read decides between single bytes
 * and either UTF-16 byte order. setText instead serves lines from a string. Writing goes
 * createFile, then writeBom and writeLine into a memory buffer, then flushBuffer to the file, and
 * closeAll releases everything; the open and create methods return 1 on success or a negative
 * code.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class IniReader {

	private DataInputStream reader;
	private InputStream input;
	private OutputStream output;
	private ByteArrayOutputStream buffer;
	private ByteArrayInputStream byteInput;
	private DataOutputStream writer;
	private FileHandle file;
	/**
	 * Set by openFile; when positive, beginRead reads that many bytes into memory.
	 */
	private long fileLength = 0L;
	// -1: encoding not yet detected, -2: single bytes, -3: UTF-16 big endian,
	// -4: UTF-16 little endian, >= 0: position in the text set by setText
	private int readMode = -1;
	private String text;

	public final int openResource(String path) {
		try {
			this.input = this.getClass().getResourceAsStream(path);
			// a length left by an earlier openFile would size beginRead's buffer
			this.fileLength = 0L;
			return 1;
		} catch (Exception e) {
			this.input = null;
			this.file = null;
			return -9;
		}
	}

	public final int createFile(String path) {
		try {
			if (this.file != null) {
				this.file.close();
			}

			this.file = FileAccess.createFileHandle();
			this.file.open(path);
			// An existing file is deleted first so writing starts from an empty file. A failed
			// delete returns -12 and a failed create returns -11.
			if (this.file.exists() && !this.file.delete()) {
				this.file.close();
				return -12;
			} else if (!this.file.create()) {
				this.file.close();
				return -11;
			} else {
				this.output = this.file.openOutputStream();
				// Lines collect in memory and reach the file only at flushBuffer.
				this.buffer = new ByteArrayOutputStream();
				this.writer = new DataOutputStream(this.buffer);
				return 1;
			}
		} catch (Exception e) {
			this.output = null;
			if (this.file != null) {
				this.file.close();
			}
			this.file = null;
			return -9;
		}
	}

	public final int openFile(String path) {
		try {
			if (this.file != null) {
				this.file.close();
			}

			this.file = FileAccess.createFileHandle();
			this.file.open(path);
			if (!this.file.exists()) {
				this.file.close();
				return -8;
			} else {
				this.fileLength = this.file.fileSize();
				// A file over 450000 bytes returns -10, an empty one -12, an unreadable one -11
				// and a missing one -8. Any exception returns -9.
				if (this.fileLength > 450000L) {
					this.file.close();
					return -10;
				} else if (this.fileLength == 0L) {
					this.file.close();
					return -12;
				} else if (!this.file.canRead()) {
					this.file.close();
					return -11;
				} else {
					this.input = this.file.openInputStream();
					return 1;
				}
			}
		} catch (Exception e) {
			this.input = null;
			if (this.file != null) {
				this.file.close();
			}
			this.file = null;
			return -9;
		}
	}

	/**
	 * Also drops setText's text. An exception on any close stops the sequence and drops most
	 * references without closing them.
	 */
	public final void closeAll() {
		try {
			this.text = null;
			if (this.input != null) {
				this.input.close();
				this.input = null;
			}

			if (this.reader != null) {
				this.reader.close();
				this.reader = null;
			}

			if (this.byteInput != null) {
				this.byteInput.close();
				this.byteInput = null;
			}

			if (this.output != null) {
				this.output.close();
				this.output = null;
			}

			if (this.writer != null) {
				this.writer.close();
				this.writer = null;
			}

			if (this.buffer != null) {
				this.buffer.close();
				this.buffer = null;
			}

			if (this.file != null) {
				this.file.close();
				this.file = null;
			}
		} catch (Exception e) {
			this.output = null;
			this.buffer = null;
			this.writer = null;
			this.reader = null;
			this.input = null;
			this.file = null;
		}

	}

	public final void beginRead() {
		try {
			// Each beginRead restarts encoding detection.
			this.readMode = -1;
			if (this.fileLength > 0L) {
				// The 450000-byte limit in openFile keeps this cast within int range.
				byte[] data = new byte[(int) this.fileLength];
				// a single read may return fewer bytes than requested
				int total = 0;
				while (total < data.length) {
					int count = this.input.read(data, total, data.length - total);
					if (count < 0) {
						break;
					}
					total += count;
				}
				this.byteInput = new ByteArrayInputStream(data);
				this.reader = new DataInputStream(this.byteInput);
			} else {
				// A resource stream is read directly, since fileLength is 0 for it.
				this.reader = new DataInputStream(this.input);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	public final void setText(String text) {
		this.readMode = 0;
		this.text = text;
	}

	public final String readLine() {
		// Lines longer than 500 characters are split, and the next call continues where this one
		// stopped.
		char[] chars = new char[500];
		int length = 0;

		try {
			// In text mode, null is returned once the position has passed the end.
			if (this.readMode >= 0 && this.readMode >= this.text.length()) {
				return null;
			}

			do {
				char ch;
				switch (this.readMode) {
					case -4:
						// Little endian sends the low byte first. Masking low keeps its sign from
						// spilling into the high byte; for example, bytes 0x41 0x00 give 'A'.
						byte low = (byte) this.reader.readUnsignedByte();
						byte high = (byte) this.reader.readUnsignedByte();
						ch = (char) (high << 8 | low & 255);
						break;
					case -3:
						ch = this.reader.readChar();
						break;
					case -2:
					case -1:
						ch = (char) this.reader.readUnsignedByte();
						break;
					default:
						if (this.readMode < this.text.length()) {
							ch = this.text.charAt(this.readMode++);
						} else {
							// A string without a final newline still yields its last line.
							ch = 10;
						}
				}

				// This runs only for the first character read. 254 selects big endian and 255
				// little endian; the second mark byte is skipped, and the mark is not part of the
				// line. Anything else selects single bytes and is kept as data.
				if (this.readMode == -1) {
					if (ch == 254) {
						this.reader.readUnsignedByte();
						this.readMode = -3;
						continue;
					}

					if (ch == 255) {
						this.reader.readUnsignedByte();
						this.readMode = -4;
						continue;
					}

					this.readMode = -2;
				}

				// A line feed ends the line, and carriage returns are dropped, so CR LF and LF
				// both work.
				if (ch == 10) {
					break;
				}

				if (ch != 13) {
					chars[length++] = ch;
				}
			} while (length < 500);

			return new String(chars, 0, length);
		} catch (Exception e) {
			if (length > 0) {
				return new String(chars, 0, length);
			}
		}

		return null;
	}

	public final boolean writeLine(String line) {
		try {
			// writeChars writes big-endian UTF-16, matching the FE FF mark from writeBom. Each
			// line ends with CR LF.
			this.writer.writeChars(line);
			this.writer.writeChar(13);
			this.writer.writeChar(10);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean writeBom() {
		try {
			this.writer.write(254);
			this.writer.write(255);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean flushBuffer() {
		try {
			// The whole buffer since createFile is written on every call.
			this.output.write(this.buffer.toByteArray());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
