/*
 * Shows the playback playlist as a paged list of icon rows, or, after a search, only the matching
 * entries. Key releases become playback, queueing, search, menu and navigation actions. Slow
 * actions go through runAsync with a code that run later switches on; when run finishes it resets
 * state and repaints. A search runs from the star key to an InputForm, whose onInput result 0
 * starts code 3; that fills filtered and records each match's playlist position in playlistIndex.
 * Rows in search mode carry that position, so play and enqueue act on playlist indices in both
 * modes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * Playlist browser that shows the whole playlist, or the entries matching a search when filtered
 * is non-null. Long work runs on run() through runAsync with a numbered commandCode.
 */
public final class MediaListScreen extends ListScreen implements InputListener, Runnable
{
	/**
	 * Matching entries of the last search, or null when the whole playlist is shown; most methods
	 * branch on this.
	 */
	private Vector filtered;
	private InputForm searchBox;
	private Displayable returnScreen;

	public MediaListScreen(ValsaFen midlet, Image image, Displayable previous)
	{
		super(midlet, null);
		this.centerText = this.app.language.get(3);
		this.display = Display.getDisplay(this.app);
		// Screen that the back key returns to when no search is active.
		this.returnScreen = previous;
		this.loadIcons();
		this.layoutPage();
		this.display.setCurrent(this);
	}

	protected final void loadIcons()
	{
		try
		{
			// Icon slots used below: 0 and 1 for entry rows by media type, 2 for the playlist
			// title, 3 for the search title and 4 for the empty-result row.
			this.icons = new Image[5];
			this.icons[0] = Image.createImage("/icons/audios.png");
			this.icons[1] = Image.createImage("/icons/videos.png");
			this.icons[2] = Image.createImage("/icons/playlist.png");
			this.icons[3] = Image.createImage("/icons/search.png");
			this.icons[4] = Image.createImage("/icons/x.png");
		}
		catch (Exception e)
		{
		}
	}

	protected final void layoutPage()
	{
		// An empty search still shows one row, the placeholder built by createItem.
		if (this.filtered == null)
		{
			this.itemCount = this.app.playback.playlist.count;
		}
		else
		{
			this.itemCount = this.filtered.size();
			if (this.itemCount == 0)
			{
				this.itemCount = 1;
			}
		}

		// Rows per page are capped by the item count, so short lists get fewer rows than
		// visibleRows.
		this.items = new IconItem[Math.min(this.visibleRows, this.itemCount)];
		if (this.filtered == null)
		{
			// place the page so that the current playlist entry is visible
			if (this.app.playback.playlist.index < this.itemCount - this.items.length)
			{
				// Example with 20 entries, 6 rows and current index 8: 8 < 14, so the page is
				// refreshed from its start 6 (8 - 8 % 6), then selectedIndex becomes 8 and the
				// selected row 2.
				this.selected = 0;
				this.selectedIndex = this.app.playback.playlist.index - this.app.playback.playlist.index % this.items.length;
				this.refreshItems(2);
				this.selectedIndex = this.app.playback.playlist.index;
				this.selected = this.app.playback.playlist.index % this.items.length;
			}
			else
			{
				// Near the end, for example index 17 of 20 with 6 rows, the last page is built
				// from the final entry 19 and the selected row is 6 - 1 - (19 - 17) = 3.
				this.selectedIndex = this.itemCount - 1;
				this.refreshItems(3);
				this.selected = this.items.length - 1 - (this.itemCount - 1 - this.app.playback.playlist.index);
				this.selectedIndex = this.app.playback.playlist.index;
			}
		}
		else
		{
			this.selected = 0;
			this.selectedIndex = 0;
			this.refreshItems(2);
		}

		// Depends on selected having been set above to a row within items.
		this.app.statusLine.setText(this.items[this.selected].label);
		if (this.filtered == null)
		{
			this.title = this.app.language.get(184);
			this.icon = this.icons[2];
		}
		else
		{
			this.title = this.app.language.get(30);
			this.icon = this.icons[3];
		}
	}

	public final void paint(Graphics graphics)
	{
		// The right text shows position and count, for example "[5/20]". A queued entry gets its
		// one-based queue position in front, as in "(1) [5/20]". The empty search row has no entry
		// and shows "[1/1]".
		int queued = -1;
		if (this.filtered == null)
		{
			queued = ((MediaEntry) this.app.playback.playlist.entries.elementAt(this.selectedIndex)).queuePos;
		}
		else if (this.filtered.size() > 0)
		{
			queued = ((MediaEntry) this.filtered.elementAt(this.selectedIndex)).queuePos;
		}

		if (queued == -1)
		{
			this.rightText = "[" + (this.selectedIndex + 1) + "/" + this.itemCount + "]";
		}
		else
		{
			this.rightText = "(" + (queued + 1) + ") [" + (this.selectedIndex + 1) + "/" + this.itemCount + "]";
		}

		super.paint(graphics);
	}

	protected final int colorFor(byte part, int row)
	{
		// part selects which color is asked for; rows that are the current playlist entry, are
		// selected, or are queued (queuePos not -1) get different values.
		switch (part)
		{
			case 0:
				if (this.items[row].index == this.app.playback.playlist.index)
				{
					return 576993;
				}

				return 16777215;
			case 1:
				if (this.items[row].selected)
				{
					return 9145673;
				}

				// The index > -1 test keeps the placeholder row, whose index is negative, from
				// being looked up in the playlist.
				if (this.items[row].index > -1 && ((MediaEntry) this.app.playback.playlist.entries.elementAt(this.items[row].index)).queuePos != -1)
				{
					return 3363701;
				}

				return 3566259;
			case 2:
				if (this.items[row].index == this.app.playback.playlist.index)
				{
					return 2587268;
				}

				return 1521509;
			case 3:
				// State 1 overrides the other cases for this part.
				if (this.state == 1)
				{
					return 14351827;
				}

				if (this.items[this.selected].selected)
				{
					return 16317646;
				}

				if (this.items[row].index > -1 && ((MediaEntry) this.app.playback.playlist.entries.elementAt(this.items[row].index)).queuePos != -1)
				{
					return 11061476;
				}

				return 13164540;
			default:
				return 0;
		}
	}

	protected final IconItem createItem(int index)
	{
		MediaEntry entry;
		if (this.filtered == null)
		{
			entry = (MediaEntry) this.app.playback.playlist.entries.elementAt(index);
		}
		else
		{
			if (this.filtered.size() <= 0)
			{
				// The placeholder row has index -5, which play and enqueue ignore through their
				// index <= -1 tests.
				return new IconItem(this.app.language.get(6), this.icons[4], -5);
			}

			entry = (MediaEntry) this.filtered.elementAt(index);
		}

		String label = entry.label;
		// Drops a leading slash and everything from the last dot, so "/song.mp3" becomes "song".
		label = label.substring(label.startsWith("/") ? 1 : 0, label.lastIndexOf('.'));
		label = this.app.reorderForDisplay(label);
		int iconIndex = entry.mediaType == 3 ? 1 : 0;
		// In search mode the row keeps the entry's playlist position saved during the search, not
		// its position in filtered.
		return this.filtered == null
				? new IconItem(label, this.icons[iconIndex], index)
				: new IconItem(label, this.icons[iconIndex], entry.playlistIndex);
	}

	public final synchronized void onSelectRelease(int key)
	{
		int index;
		switch (key)
		{
			case Canvas.KEY_NUM5:
			case 204:
				// Keys 5 and 204 start playback of the selected row through run code 2.
				this.runAsync(2, false);
				return;
			case Canvas.KEY_NUM7:
				// Enqueues the playlist index of the selected row; in search mode the placeholder
				// row is ignored.
				if (this.filtered == null)
				{
					index = this.selectedIndex;
				}
				else if (this.items[this.selected].index <= -1)
				{
					return;
				}
				else
				{
					index = this.items[this.selected].index;
				}

				this.app.playback.playlist.enqueue(index);
				this.repaint();
				return;
			case 207:
				// Builds a three-item menu whose items carry 1, 1 and 2, the same codes resetItems
				// handles.
				this.menuItems = new IconItem[3];
				this.menuItems[0] = new IconItem(this.app.language.get(3), null, 1);
				this.menuItems[1] = new IconItem(this.app.language.get(185), null, 1);
				this.menuItems[2] = new IconItem(this.app.language.get(80), null, 2);
				this.repaint();
				return;
			case 206:
				// Back leaves the screen when no search is active, clearing the status line and
				// the playback's reference to this list; in search mode it only drops the filter
				// through run code 4.
				if (this.filtered == null)
				{
					this.filtered = null;
					this.display.setCurrent(this.returnScreen);
					this.app.statusLine.setText(null);
					this.app.playback.listScreen = null;
				}
				else
				{
					this.runAsync(4, true);
				}

				return;
			case Canvas.KEY_POUND:
				// Opens the player screen only for a non-empty playlist; run code 5 repeats the
				// same check before opening it.
				if (this.app.playback != null && this.app.playback.playlist.count > 0)
				{
					this.runAsync(5, true);
				}

				return;
			case Canvas.KEY_STAR:
				// The form reports back through onInput; a result of 0 starts the search.
				this.searchBox = new InputForm(this.app, this.app.language.get(16), "", 40, TextField.ANY, 0, this, this);
		}
	}

	public final void resetItems(int command, boolean redraw)
	{
		// Closes the menu first; command 1 clears the queue through run and command 2 opens the
		// playlist help.
		this.menuItems = null;
		if (redraw)
		{
			this.repaint();
		}

		switch (command)
		{
			case 1:
				this.runAsync(1, false);
				break;
			case 2:
				this.app.helpScreen = new HelpScreen(this.app, this.icon, this.app.language.get(80), false, this);
				this.app.helpScreen.load("/text/plisthelp.txt", true);
				this.app.helpScreen.show();
		}
	}

	public final void run()
	{
		switch (this.commandCode)
		{
			case 1:
				this.app.playback.playlist.clearQueue(true);
				break;
			case 2:
				// Resolves the playlist index to play; the placeholder row in search mode leaves
				// nothing to play, but state is still reset below.
				int index;
				if (this.filtered == null)
				{
					index = this.selectedIndex;
				}
				else
				{
					if (this.items[this.selected].index <= -1)
					{
						break;
					}

					index = this.items[this.selected].index;
				}

				if (this.app.playback.playlist.index == index)
				{
					this.app.playback.load(null, true, true);
				}
				else
				{
					// Choosing an entry that is not current makes it current before playback.
					// Re-selecting the current entry calls load with a different last flag.
					this.app.playback.playlist.index = index;
					this.app.playback.load(null, true, false);
				}
				break;
			case 3:
				// keep the entries whose file name contains the search text
				this.filtered = new Vector(this.app.playback.playlist.count);
				// paint reads filtered at selectedIndex while the search fills it, so it starts at 0
				this.selectedIndex = 0;
				// Lowercasing both sides makes the match case-insensitive; an empty query matches
				// every entry, because indexOf of an empty string is 0.
				String query = this.searchBox.getString().toLowerCase();
				this.searchBox = null;
				int count = this.app.playback.playlist.count;

				for (int i = 0; i < count; ++i)
				{
					MediaEntry entry = (MediaEntry) this.app.playback.playlist.entries.elementAt(i);
					String name = entry.label;
					name = name.toLowerCase();
					// The indices come from entry.label, but the substring is taken from the
					// lowercased copy. The two have the same length only while lowercasing does
					// not change the string length.
					name = name.substring(entry.label.startsWith("/") ? 1 : 0, entry.label.lastIndexOf('.'));
					if (name.indexOf(query) >= 0)
					{
						this.filtered.addElement(entry);
						// Saved so that rows built from filtered can refer back to the playlist
						// position.
						entry.playlistIndex = (short) i;
					}
				}

				// Rebuilds the page in search mode, starting at the first match.
				this.layoutPage();
				break;
			case 4:
				// Leaving search mode places the page around the current playlist entry again.
				this.filtered = null;
				this.layoutPage();
				break;
			case 5:
				if (this.app.playback != null && this.app.playback.playlist.count > 0)
				{
					this.app.playback.showPlayerScreen(null);
				}
		}

		// Clears the busy state set by runAsync, whatever the action was.
		this.state = 0;
		this.repaint();
	}

	public final void onInput(int result)
	{
		// Refresher mode 1 again (the form set 0) before acting on its result.
		this.app.refresher.setMode(1);
		switch (result)
		{
			case 0:
				this.runAsync(3, true);
				return;
			default:
				// Any other result drops the form without searching.
				this.searchBox = null;
		}
	}
}
