/*
 * Provides a full-screen canvas base that maps raw key codes through app.mapKey and routes them
 * either to a pop-up menu held in menuItems or to the subclass hooks onKeyPress, onKeyRepeat and
 * onKeyRelease. Painting draws one of three things: a plain fill when refresher.subMode is 2, a
 * three-line notice while keyPhase is above 9, or the subclass overlay with the menu on top. When
 * useVirtual is set, everything is drawn into refresher.frame with width and height swapped, and
 * the frame is then rotated onto the real screen. Most key handling acts only while state is 0,
 * and keyPhase together with longPress stops one physical press from being handled twice.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import valsafen.ValsaFen;

public class BaseCanvas extends Canvas {

	protected ValsaFen app;
	/**
	 * When non-null, entry 0 is the menu title and its index field holds the highlighted row, from
	 * 1 to length-1. Entries 1 onward are the choices.
	 */
	protected IconItem[] menuItems = null;
	protected Display display;
	/**
	 * Keys are handled only at 0, apart from one release case at 3. ListScreen.runAsync sets this
	 * to 1 or 2.
	 */
	protected byte state = 0;
	/**
	 * 0 is normal. 1 and 2 count steps of a KEY_POUND sequence started by a long press. Adding 10
	 * marks another key pressed during the sequence, which shows the notice until its release.
	 */
	protected byte keyPhase = 0;
	/**
	 * Set once a press has been consumed, so its release and later repeats are skipped. Each press
	 * clears it, and so does the skipped release.
	 */
	protected boolean longPress = false;
	/**
	 * Selects which mode showNotify passes to setScreenMode.
	 */
	protected byte screenMode = 0;
	/**
	 * True while the rotated off-screen frame is used; screenWidth and screenHeight swap
	 * refresher's dimensions then.
	 */
	private boolean useVirtual = false;

	public BaseCanvas(ValsaFen app) {

		this.app = app;
		this.setFullScreenMode(true);
	}

	/**
	 * Hook called from keyReleased with the mapped key when no menu is open.
	 */
	public void onKeyRelease(int key) {
	}

	/**
	 * Draws the screen content under the menu; paint calls it unless the plain fill or the notice
	 * takes over.
	 */
	public void paintOverlay(Graphics graphics) {
	}

	/**
	 * Called for mapped repeats other than KEY_POUND, 205, 209 and 210 when no menu is open.
	 */
	public void onKeyRepeat(int key) {
	}

	/**
	 * Called when keyPhase and state are 0 and no menu is open, after refresher.refreshMode.
	 */
	public void onKeyPress(int key) {
	}

	/**
	 * Mode 0 toggles when useVirtual differs from refresher.active; otherwise it reasserts the
	 * current mode.
	 */
	public void showNotify() {

		// A release whose press went to the screen shown before is not this screen's key.
		this.longPress = true;
		// Modes 1 to 4 map to their partner here: 1 to 4, 2 to 3, 3 to 2 and 4 to 1.
		switch (this.screenMode) {
			case 0:
				if (this.useVirtual != this.app.refresher.active) {
					this.setScreenMode(0);
				} else if (this.useVirtual) {
					this.setScreenMode(3);
				} else {
					this.setScreenMode(4);
				}
				break;
			case 1:
				this.setScreenMode(4);
				break;
			case 2:
				this.setScreenMode(3);
				break;
			case 3:
				this.setScreenMode(2);
				break;
			case 4:
				this.setScreenMode(1);
		}

		this.app.refresher.update();
	}

	public void paint(Graphics graphics) {

		// in rotated mode everything is drawn into an off-screen frame first
		if (this.useVirtual) {
			this.app.refresher.graphics = graphics;
			graphics = this.app.refresher.frame.getGraphics();
		}

		// Per-font vertical corrections from keyMap. Index 0 goes with the small fonts and index 2
		// with the large monospace font.
		int[] offsets = this.app.keyMap.getFontHeights();
		// keyPressed cycles subMode through 0, 1 and 2 on mapped key 208, and 2 blanks the screen.
		if (this.app.refresher.subMode == 2) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 0, this.screenWidth(), this.screenHeight());
		} else if (this.keyPhase > 9 && !this.app.refresher.videoActive) {
			graphics.setColor(6395101);
			graphics.fillRect(0, 0, this.screenWidth(), this.screenHeight());
			graphics.setColor(16777215);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			graphics.drawString(this.app.language.get(124), this.screenWidth() / 2, offsets[2] + this.screenHeight() / 2 - 40, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(this.app.language.get(125), this.screenWidth() / 2, offsets[2] + this.screenHeight() / 2 - 15, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(this.app.language.get(126), this.screenWidth() / 2, offsets[2] + this.screenHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
		} else {
			this.paintOverlay(graphics);
			if (this.menuItems != null) {
				// Example: a title plus 3 choices gives 8 + 4 * 18 = 80 pixels at the bottom.
				int menuHeight = 8 + this.menuItems.length * 18;
				graphics.setColor(3566259);
				graphics.fillRect(0, this.screenHeight() - menuHeight, this.screenWidth(), menuHeight);
				// The bar image is tiled across the full width, starting 14 pixels above the menu.
				int barY = this.screenHeight() - menuHeight - 14;
				int barWidth = this.app.barImage.getWidth();

				for (int x = 0; x < this.screenWidth(); x += barWidth) {
					graphics.drawImage(this.app.barImage, x, barY, Graphics.TOP | Graphics.LEFT);
				}

				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				graphics.setColor(10344947);
				graphics.drawString(this.menuItems[0].label, this.screenWidth() / 2, offsets[0] + this.screenHeight() - menuHeight, Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(15721039);
				// The highlighted row is drawn in its own colour, and the loop below skips it.
				graphics.drawString(this.menuItems[this.menuItems[0].index].label, 3, offsets[0] + this.screenHeight() - menuHeight + 4 + this.menuItems[0].index * 18, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

				for (int row = 1; row < this.menuItems.length; ++row) {
					if (row != this.menuItems[0].index) {
						graphics.drawString(this.menuItems[row].label, 3, offsets[0] + this.screenHeight() - menuHeight + 4 + row * 18, Graphics.TOP | Graphics.LEFT);
					}
				}

				// Language string 0 is right-aligned 22 pixels above the bottom edge.
				graphics.drawString(this.app.language.get(0), this.screenWidth(), offsets[0] + this.screenHeight() - 22, Graphics.TOP | Graphics.RIGHT);
			}
		}

		if (this.useVirtual) {
			// With TRANS_ROT90 and an HCENTER|VCENTER anchor, the frame lands
			// rotated on the centre of the real screen.
			this.app.refresher.graphics.drawRegion(this.app.refresher.frame, 0, 0, this.app.refresher.frame.getWidth(), this.app.refresher.frame.getHeight(), Sprite.TRANS_ROT90, this.app.refresher.width / 2, this.app.refresher.height / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public void keyPressed(int key) {
		key = this.app.mapKey(key, this.useVirtual, false);
		// Clearing longPress lets this press's release be handled, unless a step below sets it
		// again.
		this.longPress = false;
		// Mapped key 208 at phase 0 cycles subMode whatever the state, and it never reaches the
		// menu or the hooks.
		if (this.keyPhase == 0 & key == 208) {
			Refresher refresher = this.app.refresher;
			++refresher.subMode;
			if (refresher.subMode > 2) {
				refresher.subMode = 0;
			}

			refresher.update();
			this.repaint();
		} else if (this.state == 0) {
			// Inside the pound sequence, a pound at phase 1 moves to 2, and a pound at 2 ends the
			// sequence with vibrate(50). Any other key drops 2 back to 1 and adds 10. Example: at
			// phase 2, pressing 5 gives 11, and releasing it gives 1.
			if (this.keyPhase > 0) {
				if (key == Canvas.KEY_POUND) {
					if (this.keyPhase == 2) {
						this.longPress = true;
						this.keyPhase = 0;
						this.app.refresher.vibrate(50, false);
						this.app.refresher.refreshMode();
						this.repaint();
					} else if (this.keyPhase == 1) {
						++this.keyPhase;
					}
				} else {
					// This check keeps a second extra key from adding 10 again.
					if (this.keyPhase < 10) {
						if (this.keyPhase == 2) {
							--this.keyPhase;
						}

						this.keyPhase = (byte) (this.keyPhase + 10);
						this.repaint();
					}
				}
			} else {
				// refreshMode runs on every ordinary press before it is dispatched.
				this.app.refresher.refreshMode();
				if (this.menuItems == null) {
					this.onKeyPress(key);
				} else {
					this.scrollMenu(key);
				}
			}
		}
	}

	public void keyRepeated(int key) {
		// Repeats are ignored for the whole pound sequence.
		if (this.keyPhase > 0) {
			return;
		}

		this.app.refresher.refreshMode();
		if (this.state == 0) {
			key = this.app.mapKey(key, this.useVirtual, true);
			if (this.menuItems == null) {
				// Holding pound starts the sequence at phase 1 and marks the press consumed, so
				// its release is skipped.
				if (key == Canvas.KEY_POUND) {
					this.longPress = true;
					this.keyPhase = 1;
					this.app.refresher.vibrate(200, false);
					this.repaint();
					return;
				}

				// Mapped keys 205, 209 and 210 act once per hold: the first repeat acts and sets
				// longPress, and later repeats only break. Key 205 sends a release of 207 through
				// keyReleased while longPress is still false, so that release is handled normally.
				switch (key) {
					case 205:
						if (!this.longPress) {
							this.keyReleased(207);
							this.longPress = true;
							return;
						}
						break;
					case 209:
						if (!this.longPress) {
							this.app.destroyApp(true);
							this.longPress = true;
							return;
						}
						break;
					case 210:
						if (!this.longPress) {
							this.display.setCurrent(null);
							this.longPress = true;
							return;
						}
						break;
					default:
						this.onKeyRepeat(key);
						break;
				}
			} else {
				// Held keys keep scrolling an open menu.
				this.scrollMenu(key);
			}
		}
	}

	public void keyReleased(int key) {
		// The extra key's release turns phase 11 back into 1 and removes the notice.
		if (this.keyPhase > 9) {
			this.keyPhase = (byte) (this.keyPhase - 10);
			this.repaint();
		} else if (this.keyPhase > 0) {
		} else if (this.longPress) {
			// A consumed press ends here, and clearing longPress readies the next one.
			this.longPress = false;
		} else {
			key = this.app.mapKey(key, this.useVirtual, false);
			// At state 3 with no menu, only mapped key 206 gets through to onKeyRelease.
			if (this.menuItems == null & this.state == 3 & key == 206) {
				this.app.refresher.refreshAll();
				this.onKeyRelease(key);
			} else if (key != 208 & this.state == 0) {
				this.app.refresher.refreshAll();
				if (this.menuItems == null) {
					this.onKeyRelease(key);
				} else {
					switch (key) {
						case Canvas.KEY_NUM5:
						case 204:
							// Select passes the chosen entry's own index field to resetItems;
							// entry 0's index names the row.
							this.resetItems(this.menuItems[this.menuItems[0].index].index, false);
							break;
						// 206 closes the menu, passing index -1.
						case 206:
							this.resetItems(-1, true);
					}
				}
			}

		}
	}

	/**
	 * Moves the highlight held in menuItems[0].index, wrapping within rows 1 to length-1. Example:
	 * with 4 entries, moving up from row 1 goes to row 3.
	 */
	private void scrollMenu(int key) {
		switch (key) {
			case Canvas.KEY_NUM2:
			case 200:
				--this.menuItems[0].index;
				if (this.menuItems[0].index < 1) {
					this.menuItems[0].index = this.menuItems.length - 1;
				}

				this.repaint();
				break;
			case Canvas.KEY_NUM8:
			case 201:
				++this.menuItems[0].index;
				if (this.menuItems[0].index >= this.menuItems.length) {
					this.menuItems[0].index = 1;
				}

				this.repaint();
		}

	}

	/**
	 * The base version only closes the menu when clear is set. A subclass can act on index, which
	 * is -1 for a cancel.
	 */
	public void resetItems(int index, boolean clear) {
		if (clear) {
			this.menuItems = null;
			this.repaint();
		}

	}

	/**
	 * Mode 0 toggles: virtual goes 2 then 4, plain goes 1 then 3. Modes 1 and 2 then record
	 * useVirtual in refresher.active. Mode 3 allocates a height-by-width frame; mode 4 drops it.
	 */
	public final void setScreenMode(int mode) {
		switch (mode) {
			case 0:
				if (this.useVirtual) {
					this.setScreenMode(2);
				} else {
					this.setScreenMode(1);
				}
				break;
			case 1:
			case 2:
				this.setScreenMode(mode + 2);
				this.app.refresher.active = this.useVirtual;
				break;
			case 3:
				// The frame is height by width, so the layout is drawn with swapped sides before
				// it is rotated. Once made, it is kept until mode 4.
				if (this.app.refresher.frame == null) {
					this.app.refresher.frame = Image.createImage(this.app.refresher.height, this.app.refresher.width);
				}

				if (!this.useVirtual) {
					this.useVirtual = true;
					// refresh repaints; ListScreen also rebuilds its rows for the swapped size.
					this.refresh();
				}
				break;
			case 4:
				if (this.app.refresher.frame != null) {
					this.app.refresher.frame = null;
					// Dropping the reference and calling System.gc lets the frame's memory be
					// reclaimed.
					System.gc();
				}

				if (this.useVirtual) {
					this.useVirtual = false;
					this.refresh();
				}
		}

	}

	public void refresh() {
		this.repaint();
	}

	/**
	 * Width of the drawing surface, which is the real height while rotated.
	 */
	public final int screenWidth() {
		return this.useVirtual ? this.app.refresher.height : this.app.refresher.width;
	}

	public final int screenHeight() {
		return this.useVirtual ? this.app.refresher.width : this.app.refresher.height;
	}
}
