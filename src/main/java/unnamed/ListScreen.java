/*
 * Shows a scrolling list in rows of 26 pixels starting at y 35, with a scroll bar on the right and
 * the selected label kept in app.statusLine. Only a window of up to visibleRows items is built,
 * each by the subclass's createItem for an absolute index. moveSelection changes the selection,
 * and refreshItems shifts or rebuilds the window so items[selected] stays the entry at
 * selectedIndex. runAsync sets state to 1 or 2, which blocks the base canvas's key handling, and
 * runs the subclass's run on a worker thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

/**
 * selectedIndex is the absolute index of the selection in the list, selected is its row in the
 * items window, and itemCount is the list length.
 */
public class ListScreen extends SoftkeyCanvas implements Runnable {

	protected IconItem[] items;
	protected Image[] icons;
	protected int selected = 0;
	public int selectedIndex = 0;
	private double scrollScale;
	public int itemCount = 0;
	/**
	 * Stored by runAsync for run to read.
	 */
	protected int commandCode;
	private Thread worker;
	/**
	 * Rows that fit the screen, computed as (screenHeight - 64) / 26. Example: a height of 320
	 * gives 9.
	 */
	protected int visibleRows;

	public ListScreen(ValsaFen app, Image titleIcon) {
		super(app, titleIcon);
		this.app.statusLine.setCanvas(this);
		// The rows end 12 pixels short of the right edge and their text starts at x 27, which
		// leaves this width for the label.
		this.app.statusLine.setWidth(this.screenWidth() - 12 - 27);
		this.visibleRows = (this.screenHeight() - 64) / 26;
	}

	protected void onInit() {
	}

	/**
	 * Paints once with the new state before starting the thread, so the busy look shows before the
	 * work begins; state 1 also tints the selected row.
	 */
	public final void runAsync(int command, boolean busy) {

		this.commandCode = command;

		try {
			if (busy) {
				this.state = 2;
			} else {
				this.state = 1;
			}

			this.repaint();
			this.serviceRepaints();
			this.worker = new Thread(this);
			this.worker.start();
		} catch (Exception e) {
		}

	}

	public void run() {
	}

	protected void onRefresh() {
	}

	public final void refresh() {

		this.app.statusLine.setWidth(this.screenWidth() - 12 - 27);
		this.visibleRows = (this.screenHeight() - 64) / 26;
		int previousIndex = this.selectedIndex;
		// A list shorter than the screen gets a window as long as the list.
		this.items = new IconItem[Math.min(this.visibleRows, this.itemCount)];
		int count = this.items.length;

		for (int i = 0; i < count; ++i) {
			this.items[i] = this.createItem(i);
		}

		this.selectedIndex = 0;
		this.selected = 0;

		// page back to the previously selected position
		while (previousIndex > this.selectedIndex && this.selectedIndex != this.itemCount - 1) {
			this.moveSelection(3);
		}

		while (previousIndex < this.selectedIndex && this.selectedIndex != 0) {
			this.moveSelection(0);
		}

		this.app.statusLine.setText(this.items[this.selected].label);
		this.repaint();
	}

	/**
	 * Subclasses return the item for an absolute list index; this base version returns null.
	 */
	protected IconItem createItem(int index) {
		return null;
	}

	public void showNotify() {
		super.showNotify();
		// Restores the selected label, which hideNotify clears.
		this.app.statusLine.setText(this.items[this.selected].label);
	}

	public void hideNotify() {
		super.hideNotify();
		this.app.statusLine.setText(null);
	}

	public void drawContent(Graphics graphics) {
		int count = this.items.length;

		int[] offsets;
		int row;
		for (row = 0; row < count; ++row) {
			// Backgrounds are drawn first, then the other labels, then the selected row over them,
			// and the icons last so they sit on top.
			graphics.setColor(this.colorFor((byte) 1, row));
			graphics.fillRoundRect(2, 35 + row * 26, this.screenWidth() - 12, 24, 6, 6);
		}

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		offsets = this.app.keyMap.getFontHeights();

		for (row = 0; row < count; ++row) {
			if (row != this.selected) {
				graphics.setColor(this.colorFor((byte) 0, row));
				graphics.drawString(this.items[row].label, 27, offsets[0] + 35 + row * 26, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setColor(this.colorFor((byte) 3, this.selected));
		graphics.fillRoundRect(2, 35 + this.selected * 26, this.screenWidth() - 12, 24, 6, 6);
		graphics.setColor(this.colorFor((byte) 2, this.selected));
		// The selected row draws statusLine.displayText, which is set from this item's label.
		graphics.drawString(this.app.statusLine.displayText, 27, offsets[0] + 35 + this.selected * 26, Graphics.TOP | Graphics.LEFT);

		for (row = 0; row < count; ++row) {
			if (this.items[row].icon != null) {
				graphics.drawImage(this.items[row].icon, 2, 35 + row * 26, Graphics.TOP | Graphics.LEFT);
			}
		}

		graphics.setColor(6395101);
		int trackHeight = this.visibleRows * 26 + 2;
		graphics.fillRect(this.screenWidth() - 10, 34, 11, trackHeight);
		graphics.setColor(3566259);
		graphics.fillRoundRect(this.screenWidth() - 8, 34, 6, trackHeight, 4, 4);
		// Example: 9 rows give a track of 236. With 100 items that is a scale of 2.36, a thumb 2
		// pixels tall and, at selectedIndex 50, a thumb top at 34 + 118 = 152.
		this.scrollScale = (double) trackHeight / (double) this.itemCount;
		graphics.setColor(13164540);
		int thumbHeight = Math.max((int) this.scrollScale, 1);
		graphics.fillRoundRect(this.screenWidth() - 8, (int) (34.0D + (double) this.selectedIndex * this.scrollScale), 6, thumbHeight, 4, 4);
	}

	/**
	 * Part 0 is row text and part 1 a row background, which differs for marked items. Part 2 is
	 * the selected text, and part 3 the selected background, which differs for state 1 and for
	 * marked items.
	 */
	protected int colorFor(byte part, int row) {
		switch (part) {
			case 0:
				return 16777215;
			case 1:
				if (this.items[row].selected) {
					return 9145673;
				}

				return 3566259;
			case 2:
				return 1521509;
			case 3:
				if (this.state == 1) {
					return 14351827;
				}

				if (this.items[this.selected].selected) {
					return 16317646;
				}

				return 13164540;
			default:
				return 0;
		}
	}

	/**
	 * Keys 1 and 3 jump to the first and last entry, 2 and 8 step, and 4 and 6 page. Every press
	 * then reaches onSelectKey.
	 */
	public final synchronized void onKeyPress(int key) {
		switch (key) {
			case Canvas.KEY_NUM1:
				this.scrollBy(4);
				break;
			case Canvas.KEY_NUM2:
			case 200:
				this.scrollBy(0);
				break;
			case Canvas.KEY_NUM3:
				this.scrollBy(5);
				break;
			case Canvas.KEY_NUM4:
			case 202:
				this.scrollBy(2);
				break;
			case Canvas.KEY_NUM6:
			case 203:
				this.scrollBy(3);
				break;
			case Canvas.KEY_NUM8:
			case 201:
				this.scrollBy(1);
		}

		this.onSelectKey(key);
	}

	public void onSelectKey(int key) {
	}

	public final synchronized void onKeyRelease(int key) {

		if (key == Canvas.KEY_NUM9) {
			// Key 9 toggles the rotated layout through screen mode 0.
			this.setScreenMode(0);
		}

		this.onSelectRelease(key);
	}

	/**
	 * Held keys step and page but never jump to an end.
	 */
	public final void onKeyRepeat(int key) {

		switch (key) {
			case Canvas.KEY_NUM2:
			case 200:
				this.scrollBy(0);
				break;
			case Canvas.KEY_NUM4:
			case 202:
				this.scrollBy(2);
				break;
			case Canvas.KEY_NUM6:
			case 203:
				this.scrollBy(3);
				break;
			case Canvas.KEY_NUM8:
			case 201:
				this.scrollBy(1);
		}

	}

	public void onSelectRelease(int key) {
	}

	/**
	 * Directions 0 and 1 step by one. Directions 2 and 3 first move to the edge of the window and
	 * page only when already there, and 4 and 5 jump to the ends. A move past either end does
	 * nothing.
	 */
	private synchronized void moveSelection(int direction) {
		switch (direction) {
			case 0:
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
					if (this.selected == 0) {
						this.refreshItems(0);
					} else {
						--this.selected;
					}

					return;
				}
				break;
			case 1:
				if (this.selectedIndex < this.itemCount - 1) {
					++this.selectedIndex;
					if (this.selected == this.items.length - 1) {
						this.refreshItems(1);
					} else {
						++this.selected;
					}

					return;
				}
				break;
			case 2:
				if (this.selected > 0) {
					this.selectedIndex -= this.selected;
					this.selected = 0;
					return;
				}

				if (this.selectedIndex != 0) {
					// E.g. a 9-row window at selectedIndex 20 moves to 12.
					this.selectedIndex -= this.items.length - 1;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}

					this.refreshItems(2);
					return;
				}
				break;
			case 3:
				if (this.selected < this.items.length - 1) {
					this.selectedIndex += this.items.length - 1 - this.selected;
					this.selected = this.items.length - 1;
					return;
				}

				if (this.selectedIndex != this.itemCount - 1) {
					// Example: with 20 items, paging from 16 gives 24, which is capped to 19.
					this.selectedIndex += this.items.length - 1;
					if (this.selectedIndex > this.itemCount - 1) {
						this.selectedIndex = this.itemCount - 1;
					}

					this.refreshItems(3);
					return;
				}
				break;
			case 4:
				this.selected = 0;
				this.selectedIndex = 0;
				this.refreshItems(2);
				break;
			case 5:
				this.selected = this.items.length - 1;
				this.selectedIndex = this.itemCount - 1;
				this.refreshItems(3);
		}

	}

	public final synchronized void scrollBy(int direction) {

		this.moveSelection(direction);
		// The status text follows each move.
		this.app.statusLine.setText(this.items[this.selected].label);
		this.repaint();
	}

	/**
	 * Keeps the window in line with selectedIndex: 0 and 1 shift by one row, 2 starts the window at
	 * selectedIndex, 3 ends it there.
	 */
	public final void refreshItems(int direction) {

		int i;
		switch (direction) {
			case 0:
				// Shifting reuses the existing items, so a one-row step needs only one createItem
				// call.
				for (i = this.items.length - 1; i > 0; --i) {
					this.items[i] = this.items[i - 1];
				}

				this.items[0] = this.createItem(this.selectedIndex);
				return;
			case 1:
				for (i = 0; i < this.items.length - 1; ++i) {
					this.items[i] = this.items[i + 1];
				}

				this.items[this.items.length - 1] = this.createItem(this.selectedIndex);
				return;
			case 2:
				for (i = 0; i < this.items.length; ++i) {
					this.items[i] = this.createItem(this.selectedIndex + i);
				}

				return;
			case 3:
				for (i = this.items.length - 1; i >= 0; --i) {
					// Example: 9 rows ending at index 19 get indices 11 to 19.
					this.items[i] = this.createItem(this.selectedIndex - (this.items.length - 1) + i);
				}
		}

	}
}
