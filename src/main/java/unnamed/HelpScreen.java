package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

/**
 * Text reader used for every Help entry, the "Open with reader" action and result reports. The
 * text is wrapped to the screen width; 2 and 8 scroll by a line, 4 and 6 by a page, the right
 * soft key returns to returnScreen and # resumes the player.
 */
public class HelpScreen extends SoftkeyCanvas implements Runnable {

	protected Displayable returnScreen;
	protected int commandCode;
	private Thread worker;
	private String text = "";
	private String[] lines = new String[0];
	// The width the lines were wrapped for; a rotation changes screenWidth and wraps them again.
	private int wrapWidth = -1;
	private int topLine = 0;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public HelpScreen(ValsaFen app, Image icon, String title, boolean showMenu, Displayable returnScreen) {
		super(app, icon);
		this.title = title;
		this.returnScreen = returnScreen;
		this.rightText = this.app.language.get(0);
		this.display = Display.getDisplay(app);
	}

	/**
	 * Reads a jar resource when resource is set, else a file; a text that cannot be read shows
	 * empty.
	 */
	public final void load(String path, boolean resource) {
		IniReader reader = new IniReader();
		StringBuffer buffer = new StringBuffer();
		int result;
		if (resource) {
			result = reader.openResource(path);
		} else {
			result = reader.openFile(path);
		}

		if (result == 1) {
			reader.beginRead();
			String line;
			boolean continued = true;
			// continued starts true so the text does not begin with a newline.
			while ((line = reader.readLine()) != null) {
				if (!continued) {
					buffer.append('\n');
				}

				buffer.append(line);
				// readLine hands out at most 500 chars; the rest of that line comes next.
				continued = line.length() == 500;
			}
		}

		reader.closeAll();
		this.setText(buffer.toString());
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
		this.topLine = 0;
		this.wrapLines();
		this.repaint();
	}

	/**
	 * wrapText treats a whole text that fits as one line, so every paragraph is wrapped on its
	 * own.
	 */
	private void wrapLines() {
		this.wrapWidth = this.screenWidth();
		Vector wrapped = new Vector();
		int start = 0;
		// Using <= means a text ending in '\n' still yields a last, empty paragraph.
		while (start <= this.text.length()) {
			int end = this.text.indexOf('\n', start);
			if (end < 0) {
				end = this.text.length();
			}

			// 14 px are kept for the 4 px left margin and the scrollbar at the right edge. For
			// example, 240 px gives 226.
			String[] parts = ValsaFen.wrapText(this.text.substring(start, end), this.wrapWidth - 14, this.font);
			for (int i = 0; i < parts.length; ++i) {
				wrapped.addElement(parts[i]);
			}

			start = end + 1;
		}

		this.lines = new String[wrapped.size()];
		wrapped.copyInto(this.lines);
		// Clamps topLine again, because the number of lines may have changed.
		this.scrollTo(this.topLine);
	}

	public final void show() {
		this.display.setCurrent(this);
		this.repaint();
	}

	/**
	 * Rows between the title bar and the soft key bar.
	 */
	private int visibleRows() {
		// 35 px of title bar and 30 px of soft key bar. For example, 320 px high with a 15 px font
		// gives (320 - 65) / 15 = 17 rows, and never fewer than 1.
		return Math.max((this.screenHeight() - 35 - 30) / this.font.getHeight(), 1);
	}

	private void scrollTo(int line) {
		// Negative when the text fits on screen; the check below then sets 0.
		int last = this.lines.length - this.visibleRows();
		if (line > last) {
			line = last;
		}

		if (line < 0) {
			line = 0;
		}

		this.topLine = line;
	}

	public void drawContent(Graphics graphics) {
		if (this.wrapWidth != this.screenWidth()) {
			this.wrapLines();
		}

		graphics.setFont(this.font);
		graphics.setColor(16777215);
		int[] offsets = this.app.keyMap.getFontHeights();
		int rows = this.visibleRows();
		int height = this.font.getHeight();

		// setText may run on another thread (the chat receiver), so one snapshot is drawn.
		String[] shown = this.lines;
		int top = this.topLine;

		for (int row = 0; row < rows && top + row < shown.length; ++row) {
			graphics.drawString(shown[top + row], 4, offsets[0] + 35 + row * height, Graphics.TOP | Graphics.LEFT);
		}

		// Scrollbar only when the text is longer than the screen.
		if (shown.length > rows) {
			int trackHeight = rows * height;
			graphics.setColor(3566259);
			graphics.fillRoundRect(this.screenWidth() - 7, 35, 5, trackHeight, 4, 4);
			graphics.setColor(13164540);
			// The thumb's size and offset scale by rows over lines. For example, with 40 lines, 10
			// rows and a 15 px font the track is 150 px, the thumb is 37 px, and at topLine 20 it
			// starts 75 px down.
			graphics.fillRoundRect(this.screenWidth() - 7, 35 + top * trackHeight / shown.length, 5, Math.max(rows * trackHeight / shown.length, 2), 4, 4);
		}
	}

	/**
	 * 2 and 8 move one line, 4 and 6 one page.
	 */
	private void scroll(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
			case 200:
				this.scrollTo(this.topLine - 1);
				break;
			case Canvas.KEY_NUM8:
			case 201:
				this.scrollTo(this.topLine + 1);
				break;
			case Canvas.KEY_NUM4:
			case 202:
				// A page moves one row less, so one line stays in view; with a single row it does
				// not move.
				this.scrollTo(this.topLine - this.visibleRows() + 1);
				break;
			case Canvas.KEY_NUM6:
			case 203:
				this.scrollTo(this.topLine + this.visibleRows() - 1);
				break;
			default:
				return;
		}

		this.repaint();
	}

	public void onKeyPress(int key) {
		this.scroll(key);
	}

	public void onKeyRepeat(int key) {
		this.scroll(key);
	}

	/**
	 * The right soft key and 207 go back; # resumes the player.
	 */
	public void onKeyRelease(int key) {
		switch (key) {
			case Canvas.KEY_POUND:
				this.runAsync(15, true);
				break;
			case 206:
			case 207:
				this.display.setCurrent(this.returnScreen);
		}
	}

	/**
	 * State 2 when busy, else 1, as ListScreen.runAsync does.
	 */
	public final void runAsync(int command, boolean busy) {
		this.commandCode = command;

		try {
			if (busy) {
				// Any non-zero state stops BaseCanvas from handling keys until run resets it.
				this.state = 2;
			} else {
				this.state = 1;
			}

			this.repaint();
			// Makes sure the busy state is drawn before the worker thread starts.
			this.serviceRepaints();
			this.worker = new Thread(this);
			this.worker.start();
		} catch (Exception e) {
		}
	}

	public void run() {
		switch (this.commandCode) {
			case 15:
				// Resumes only when the playback playlist has entries; a Help opened from the player or
				// the playlist keeps the player's own return screen.
				if (this.app.playback != null && this.app.playback.playlist.count > 0) {
					this.app.playback.showPlayerScreen(this.returnScreen instanceof PlayerScreen || this.returnScreen instanceof MediaListScreen ? null : this);
				}
				break;
		}

		// Reset after every command, so keys work again.
		this.state = 0;
		this.repaint();
	}
}
