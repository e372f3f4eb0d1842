/*
 * Presents a paged, icon-labelled list of folders and files below a set of storage roots and turns
 * key presses into folder navigation, marking, search and per-file actions. Key handlers pick an
 * action code, store the entry it needs in fields, and hand it to runAsync so that run performs
 * the slow work and then rebuilds the list through reloadList. Menu choices come back through
 * resetItems, which either opens a submenu, asks for text through an InputForm whose answer
 * arrives in onInput, or starts an action. The pending name, extension and selected entry are
 * shared fields that must be set before the matching run or performAction case reads them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

public final class FileBrowserScreen extends ListScreen implements InputListener, Runnable {
	
	/**
	 * Slot 0 holds the folder path relative to the current root, ending in a separator, or null at
	 * the top level; slots from 1 on hold the roots.
	 */
	public String[] paths;
	/**
	 * Index into paths of the root that paths[0] is relative to; reset to 1 when goUp leaves the
	 * last folder.
	 */
	public int pathIndex;
	/**
	 * Passed to FileList.search, playlist loading and batch playlist building; when it equals 1
	 * the options menu drops its four play-folder items.
	 */
	private int mediaType;
	private FileEntry currentEntry; // entry of the last created list item
	private FileEntry selectedEntry; // entry the pending action works on
	/**
	 * Passed to playlist.load; set from app.playTreeByDefault on a direct open, or forced by the
	 * menu play options.
	 */
	private boolean playTree = false;
	/**
	 * Non-null while the list shows search results; reloadList then uses title 30 and the search
	 * icon instead of the folder header.
	 */
	private String searchText = null;
	private Image headerImage = null;
	
	/**
	 * Text gathered by the rename, copy or move and new-item dialogs; performAction clears both
	 * after each use.
	 */
	private String newName, newExtension;
	/**
	 * The input dialog in progress; onInput reads its text and then drops it.
	 */
	private InputForm inputScreen;

	/**
	 * Shared setup for the public constructor: soft-key labels and title come from the language
	 * table and the list starts on root 1.
	 */
	private FileBrowserScreen(final ValsaFen app, final Image driveIcon) {
		super(app, driveIcon);
		headerImage = driveIcon;
		title = app.language.get(4);
		leftText = app.language.get(5);
		rightText = app.language.get(0);
		centerText = app.language.get(3);
        display = Display.getDisplay(app);
		this.loadIcons();
        pathIndex = 1;
	}
	
	/**
	 * The caller's roots array is kept, not copied, and its slot 0 is overwritten because that
	 * slot carries the relative folder path.
	 */
	public FileBrowserScreen(final ValsaFen app, final String[] roots, final int mediaType, final Image driveIcon) {
		this(app, driveIcon);
		this.mediaType = mediaType;
		paths = roots;
		paths[0] = null;
		// FileList reads pathIndex through app.fileBrowser while the first list is built, before
		// the caller stores this screen there.
		app.fileBrowser = this;
		this.reloadList();
        display.setCurrent(this);
	}
	
	private void reloadList() {
		selected = selectedIndex = 0;
		app.fileList = new FileList(app);
		// Fills the new list for the current root, relative path, media filter and optional search
		// text.
		app.fileList.search(paths, pathIndex, mediaType, searchText);
		FileList list = app.fileList;
		// itemCount is never 0: a missing or empty listing still gets one row, and hasPrefix adds
		// a row to the file and folder total, e.g. 3 files plus 2 folders with the prefix gives 6.
		itemCount = (list.files == null || list.directories == null) ?
				1 : (list.files.size() + list.directories.size() == 0) ?
				1 : list.hasPrefix ?
				list.files.size() + list.directories.size() + 1 : 
				list.files.size() + list.directories.size();
		this.buildItems();
		// Title and icon are chosen after the items so they reflect whether this listing came from
		// a search.
		if (searchText == null) {
			title = app.language.get(4);
			icon = headerImage;
		} else {
			title = app.language.get(30);
			icon = icons[8];
		}
	}

	public final void loadIcons() {
		try {
			icons = new Image[9];
			icons[0] = Image.createImage("/icons/folder.png");
	        icons[1] = Image.createImage("/icons/picture.png");
	        icons[2] = Image.createImage("/icons/audio.png");
	        icons[3] = Image.createImage("/icons/video.png");
	        icons[4] = Image.createImage("/icons/file.png");
	        icons[5] = Image.createImage("/icons/skini.png");
	        icons[6] = Image.createImage("/icons/plfile.png");
	        icons[7] = Image.createImage("/icons/x.png");
	        icons[8] = Image.createImage("/icons/search.png");
		} catch (Exception ignored) {}
	}
	
	public final void buildItems() {
		// Only one page of items is built; relativeIndex goes from 0 to visibleRows - 1 or itemCount
		// - 1, whichever is smaller.
		items = new IconItem[Math.min(visibleRows, itemCount)];
		for (int i = 0, length = items.length; i < length; i++) {
			items[i] = createItem(i);
        }
		// selected must be inside items here. reloadList resets it to 0 and itemCount is never 0, so
		// items[0] always exists.
		app.statusLine.setText(items[selected].label);
	}

	public final IconItem createItem(final int relativeIndex) {
		// Stored in a field as well as used here; kind selects both the label rule and the icon
		// slot, so kinds 0 to 6 map to icons 0 to 6.
		currentEntry = app.fileList.getItem(relativeIndex);
		IconItem result;
		switch (currentEntry.kind) {
        	case -2:
        		result = new IconItem("..", icons[0], relativeIndex);
        		break;
        	case -1:
        		result = new IconItem(app.language.get(6), icons[7], relativeIndex);
        		break;
        	case 0:
        		// folder names end with a separator
        		result = new IconItem(app.reorderForDisplay(currentEntry.name.substring(0,
        				currentEntry.name.length() - 1)), icons[currentEntry.kind], relativeIndex, currentEntry.flagged);
        		break;
        	case 4:
        	case 5:
        		result = new IconItem(app.reorderForDisplay(currentEntry.name), icons[currentEntry.kind],
        				relativeIndex, currentEntry.flagged);
        		break;
        	// Other kinds show the name without its extension, cut at the last dot, e.g.
        	// "song.mp3" shows as "song".
        	default:
        		result = new IconItem(app.reorderForDisplay(currentEntry.name.substring(0,
        				currentEntry.name.lastIndexOf('.'))), icons[currentEntry.kind], relativeIndex, currentEntry.flagged);
		}
		return result;
	}

	public final synchronized void onSelectKey(final int keyCode) {
		switch (keyCode) {
			// Toggles the mark on the entry under the cursor and keeps markedCount in step, so
			// buildMenu and performAction can choose between batch and single handling.
			case Canvas.KEY_NUM0: {
				final IconItem item = items[selected];
				final FileEntry entry = app.fileList.getItem(item.index);
				// mark or unmark items except the special entries
				if (entry.kind >= 0) {
					if (entry.flagged) {
						entry.flagged = false;
						app.fileList.markedCount--;
					} else {
						entry.flagged = true;
						app.fileList.markedCount++;
					}
					item.selected = !item.selected;
					// Moving down after a toggle lets repeated presses mark a run of neighbouring
					// rows.
					scrollBy(1);
				}
				break;
			}
			default:
				break;
		}
	}

	public final synchronized void onSelectRelease(final int keyCode) {
		FileEntry entry;
		switch (keyCode) {
		case Canvas.KEY_POUND:
            // Only switches to the player screen when a playlist with entries exists; otherwise
            // the key does nothing.
            if (app.playback != null && app.playback.playlist.count > 0) {
                runAsync(5, true);
                return;
            }
            break;
		case Canvas.KEY_STAR:
			// Return code 0 tells onInput to treat the text as a search.
			inputScreen = new InputForm(app, app.language.get(16), "", 40,
					TextField.ANY, 0, this, this);
			break;
		case Canvas.KEY_NUM5:
		case 204: {
			final int index = selected;
			// Rows whose index is -1 have no entry to open, so the key is ignored for them.
			if (items[index].index != -1) {
				entry = app.fileList.getItem(items[index].index);
				switch (entry.kind) {
				case -2:
					goUp();
					searchText = null;  // reset any search
					runAsync(0, false);
					return;
				case 0:
					// Entering a folder appends its name, which already ends in a separator, so
					// the path stays ready for the next append, e.g. "music/" then "rock/" gives
					// "music/rock/".
					if (paths[0] == null) {
						paths[0] = entry.name;
					} else {
						paths[0] += entry.name;
					}
					// entry.size is used as the root index, so the listing continues under the
					// root the folder came from.
					pathIndex = entry.size;
					searchText = null;
					runAsync(0, false);
					return;
				case 1:
					// The entry is kept in a field because run reads it on the worker started by
					// runAsync.
					selectedEntry = entry;
					runAsync(1, false);
					return;
				case 2:
				case 3:
					selectedEntry = entry;
					playTree = app.playTreeByDefault;
					runAsync(2, false);
					return;
				case 4:
					selectedEntry = entry;
					runAsync(4, false);
					return;
				case 5:
					// Opening a skin file shows a small menu instead; its codes 31 and 30 come
					// back through resetItems to apply the skin or close.
					menuItems = new IconItem[3];
					menuItems[0] = new IconItem(app.language.get(156), null, 1);
					menuItems[1] = new IconItem(app.language.get(32), null, 31);
					menuItems[2] = new IconItem(app.language.get(31), null, 30);
					repaint();
					return;
				case 6:
					selectedEntry = entry;
					runAsync(34, false);
					return;
				default:
					break;
				}
			}
			return;
		}
		case 205:
			buildMenu();
			return;
		// Back first cancels a search, then at the top level returns to the main menu through
		// action 3, and otherwise climbs one folder.
		case 206:
			if (searchText != null) {
				searchText = null;
                runAsync(0, true);
                return;
			}
			if (paths[0] == null) {
				searchText = null;
				runAsync(3, true);
				return;
			}
			goUp();
			searchText = null;
            runAsync(0, true);
            return;
		case 207:
			// Five fixed slots: the header, items 13, 97 and 80, and the closing item 14. Two more
			// when a playlist has entries (item 7 and item 158), four when mediaType is not 1, and one
			// when entries are waiting to be pasted.
			int opts = 5;
			// Each condition here must match the one used while filling below, or the array would
			// be short or leave null slots.
			if (app.playback != null && app.playback.playlist.count > 0) {
                opts += 2;
            }
			if (mediaType != 1) {
				opts += 4;
			}
			if (app.clipboard != null) {
				opts++;
			}
			menuItems = new IconItem[opts];
			menuItems[0] = new IconItem(app.language.get(3), null, 1);
			// opts is reused as the next free slot; header is slot 0, so filling starts at 1.
			opts = 1;
			if (app.playback != null && app.playback.playlist.count > 0) {
                menuItems[opts++] = new IconItem(app.language.get(7), null, 5);
            }
			if (app.clipboard != null) {
                menuItems[opts++] = new IconItem(app.language.get(8), null, 27);
            }
			if (mediaType != 1) {
				menuItems[opts++] = new IconItem(app.language.get(9), null, 3);
				menuItems[opts++] = new IconItem(app.language.get(10), null, 4);
				menuItems[opts++] = new IconItem(app.language.get(11), null, 23);
				menuItems[opts++] = new IconItem(app.language.get(12), null, 24);
			}
			if (app.playback != null && app.playback.playlist.count > 0) {
				menuItems[opts++] = new IconItem(app.language.get(158), null, 33);
			}
			menuItems[opts++] = new IconItem(app.language.get(13), null, 20);
			menuItems[opts++] = new IconItem(app.language.get(97), null, 29);
			menuItems[opts++] = new IconItem(app.language.get(80), null, 34);
			// The closing item takes the last slot, which equals the size counted above.
			menuItems[opts] = new IconItem(app.language.get(14), null, 1);
			repaint();
			return;
		default:
			break;
		}
	}
	
	private void goUp() {
		// The trailing separator is dropped before searching, e.g. "music/rock/" gives "music/",
		// while "music/" has no inner slash and returns to the root list; paths[0] must be
		// non-null here.
		int slash = paths[0].substring(0, paths[0].length() - 1).lastIndexOf('/');
		if (slash == -1) {
			paths[0] = null;
			pathIndex = 1;
		} else {
			paths[0] = paths[0].substring(0, slash + 1);
		}
	}

	public final String entryPath(final FileEntry entry) {
		// Builds the folder holding the entry from its root slot plus the relative path; the entry
		// name is not included, so callers append entry.name when they need the file itself.
		return paths[0] == null ? paths[entry.size] : paths[entry.size] + paths[0];
	}

	/**
	 * Runs the action set by runAsync. It always ends by clearing state and repainting, even for
	 * unknown actions.
	 */
	public final void run() {
		switch (commandCode) {
		case 0:
			reloadList();
			break;
		case 1:
			if (app.imageViewer == null) {
				app.imageViewer = new ImageViewer(app);
			}
			// fileTransfer is cleared before the viewer opens the file.
			app.fileTransfer = null;
			app.imageViewer.loadFile(selectedEntry);
			break;
		case 2:
            if (app.playback == null) {
                app.playback = new MediaController(app);
            }
            // The last argument is false here and true in case 23, which loads the playlist
            // without starting playback.
            app.playback.playlist.load(paths, pathIndex, selectedEntry, playTree, mediaType, false);
            app.playback.load(this, true, true);
            break;
		case 3:
			app.mainCanvas = new MenuScreen(app);
			break;
		case 4:
			// The help screen reuses the icon of the selected row and shows the chosen file as
			// text.
			app.helpScreen = new HelpScreen(app, items[selected].icon, app.language.get(170), true, this);
			app.helpScreen.load(entryPath(selectedEntry) + selectedEntry.name, false);
			app.helpScreen.show();
			break;
        case 5:
            if (app.playback != null && app.playback.playlist.count > 0) {
                app.playback.showPlayerScreen(this);
            }
            break;
		case 11:
			performAction(1);
			reloadList();
			break;
		case 14:
			performAction(4);
			reloadList();
			break;
		case 16:
			performAction(3);
			reloadList();
			break;
		case 18:
			performAction(2);
			reloadList();
			break;
		case 19: {
			final FileEntry entry = app.fileList.getItem(items[selected].index);
			// app.fileTransfer is set by buildMenu, the only place that offers item 19.
			app.fileTransfer.showInfo(entry, items[selected].label, entryPath(entry));
			break;
		}
		case 20:
			// Case 20 in resetItems creates app.fileTransfer before asking for the name, because
			// this line calls it.
			app.fileTransfer.createFolder(newName, entryPath(app.fileList.getItem(items[selected].index)));
			reloadList();
			break;
		case 21:
		case 22:
			performAction(5);
			// 21 is the same as 22, then starts playback; case 21 in resetItems clears the
			// playlist first.
			if (commandCode == 21) {
                app.playback.load(this, true, true);
            }
			break;
		case 23:
            if (app.playback == null) {
                app.playback = new MediaController(app);
            }
            app.playback.playlist.load(paths, pathIndex, selectedEntry, playTree, mediaType, true);
            break;
		case 25:
			performAction(6);
			break;
		case 26:
			performAction(7);
			break;
		case 27:
			// FileTransfer.showLog and MenuScreen drop app.fileTransfer, so it may be gone since the copy.
			if (app.fileTransfer == null) {
				app.fileTransfer = new FileTransfer(app, this);
			}
			app.fileTransfer.processQueue(app.clipboard, entryPath(app.fileList.getItem(items[selected].index)));
			// The clipboard is emptied after one paste, so its entries are processed only once.
			app.clipboard = null;
			reloadList();
			break;
		case 33:
			// The entered name gets the playlist extension, e.g. "mix" is saved as "mix.xmpl" in
			// the current folder.
			app.playback.playlist.save(newName + ".xmpl", entryPath(app.fileList.getItem(items[selected].index)));
			reloadList();
			break;
		case 34:
            if (app.playback == null) {
                app.playback = new MediaController(app);
            }
			// Loads a playlist file and starts playing it.
			app.playback.playlist.loadList(entryPath(selectedEntry) + selectedEntry.name);
			app.playback.load(this, true, true);
			break;
		default:
			break;
		}
 		state = 0;
		repaint();
	}

	private void buildMenu() {
		FileEntry entry;
		// The menu opens when something is marked or the cursor row has a real entry; the
		// non-short-circuit operators evaluate both sides.
		if ((app.fileList.markedCount > 0) | (items[selected].index > -1)) {
			if (app.fileTransfer == null) {
                app.fileTransfer = new FileTransfer(app, this);
            } else {
            	app.fileTransfer.nextScreen = this;
            }
			entry = app.fileList.getItem(items[selected].index);
			boolean readOnly = false;
			boolean hidden = false;
			// The array size is counted first and must equal the number of items added below;
			// example: a writable, visible audio file (kind 2) counts 1 + 1 + 1 + 2 + 1 + 1 + 5 =
			// 12.
			int count = 1;
			if (app.fileList.markedCount == 0) {
				FileHandle file = null;
				try {
                    // This extra slot is for the information item 19, added last and only when
                    // nothing is marked.
                    count++;
					file = FileAccess.createFileHandle();
					file.open(entryPath(entry) + entry.name);
					if (file.exists()) {
	        			// The readOnly flag is true when the file is not writable, so "!readOnly"
	        			// below means the file can be written.
	        			readOnly = !file.canWrite();
	        			hidden = file.isHidden();
	        			file.close();
	        		} else {
		        		file.close();
		        		return;
	        		}
					if (entry.kind != 0) {
                        count++;
                    }
					if (entry.kind == 5) {
                        count++;
                    }
					if ((entry.kind == 0) | (entry.kind == 3) | (entry.kind == 2)) {
						count += 2;
					}
					if (entry.kind == 2) count++;
					// A writable, visible file adds item 22 and items 21, 23 to 26; a writable
					// hidden one adds only item 22.
					if (!readOnly) {
						count++;
						if (!hidden) {
							count += 5;
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// the count is incomplete, so as for a file that is not there, no menu
					if (file != null) {
						file.close();
					}
					return;
				}
			} else {
				// With marks the menu is the header plus items 20, 22, 23 to 26 and 27, eight in
				// all.
				count += 7;
			}
			menuItems = new IconItem[count];
			if (app.fileList.markedCount == 0) {
				menuItems[0] = new IconItem(items[selected].label, null, 1);
			} else {
				menuItems[0] = new IconItem(app.fileList.markedCount + app.language.get(19), null, 1);
			}
			// Filling restarts after the header; each condition below mirrors one used in the
			// count.
			count = 1;
			if ((app.fileList.markedCount == 0) & (entry.kind == 5)) {
                menuItems[count++] = new IconItem(app.language.get(156), null, 31);
            }
			if (((app.fileList.markedCount > 0) | ((entry.kind == 0) | (entry.kind == 3) | (entry.kind == 2)))) {
                menuItems[count++] = new IconItem(app.language.get(20), null, 22);
            }
			// With marks readOnly stays false, so the write items are always offered for a batch.
			if ((!readOnly | (app.fileList.markedCount > 0))) {
				if (!hidden & (app.fileList.markedCount == 0)) {
                    menuItems[count++] = new IconItem(app.language.get(21), null, 6);
                }
				menuItems[count++] = new IconItem(app.language.get(22), null, 7);
				if (!hidden | (app.fileList.markedCount > 0)) {
                    menuItems[count++] = new IconItem(app.language.get(23), null, 25);
                    menuItems[count++] = new IconItem(app.language.get(24), null, 26);
                    menuItems[count++] = new IconItem(app.language.get(25), null, 8);
                    menuItems[count++] = new IconItem(app.language.get(26), null, 9);
                }
			}
			if ((app.fileList.markedCount > 0)
					| ((entry.kind == 0) | (entry.kind == 3) | (entry.kind == 2))) {
                menuItems[count++] = new IconItem(app.language.get(27), null, 21);
            }
			if ((app.fileList.markedCount == 0) & (entry.kind == 2)) {
                menuItems[count++] = new IconItem(app.language.get(28), null, 28);
            }
			if ((app.fileList.markedCount == 0) & (entry.kind != 0)) {
                menuItems[count++] = new IconItem(app.language.get(157), null, 32);
            }
			if (app.fileList.markedCount == 0) {
				menuItems[count] = new IconItem(app.language.get(29), null, 19);
			}
			repaint();
		}
	}

	public final void onInput(final int returnCode) {
		// app.refresher.setMode(1) runs first for every return code, including ones the switch
		// ignores.
		app.refresher.setMode(1);
		switch (returnCode) {
		case 0:
			// Lowercased so the search text is stored in one case.
			searchText = inputScreen.getString().toLowerCase();
			runAsync(0, true);
			break;
		case 1:
        	// Codes 1 and 2 only store the text; the rename or copy and move action runs later
        	// when its menu item is chosen.
        	newName = inputScreen.getString();
			break;
		case 2:
			newExtension = inputScreen.getString();
			break;
		case 3:
			menuItems = null;
			newName = inputScreen.getString();
			runAsync(20, true);
			break;
		case 4:
			menuItems = null;
			newName = inputScreen.getString();
			runAsync(33, true);
			break;
		default:
			break;
        }
		inputScreen = null;
	}
	
	/**
	 * Marked items (count > 0) are processed as a batch. Otherwise only the entry under the cursor
	 * is wrapped in a one-item Vector. Actions 6 and 7 only queue the entries in app.clipboard for a
	 * later paste.
	 */
	private void performAction(final int action) {
		// Actions 2 and 3 use newName as given; action 4 joins newName and newExtension as the
		// target name.
		String name = null;
		switch (action) {
		case 2:
		case 3:
			name = newName;
			break;
		case 4:
			// A null newName becomes "null" rather than failing. An empty
			// extension adds no dot.
			name = newName + ("".equals(newExtension) ? "" : "." + newExtension);
			break;
		default:
			break;
		}
		// With marks the entries come from getItems; otherwise the cursor entry is wrapped with
		// its folder path into one ItemInfo.
		if (app.fileList.markedCount > 0) {
			switch (action) {
			case 5:
	        	if (app.playback == null) {
                    app.playback = new MediaController(app);
                }
	        	// Batch play filters by mediaType instead of the action code and clears the
	        	// highlight of the rows on the current page.
	        	app.playback.playlist.rebuild(app.fileList.getItems(mediaType, null, true));
	        	// un-select all items
		        for (int i = 0; i < items.length; i++) {
		        	items[i].selected = false;
		        }
				break;				
			case 6:
			case 7:
				// Copy or cut only stores the list; the paste in run case 27 processes it.
				app.clipboard = app.fileList.getItems(action, name, false);
				break;				
			default:
				// Other actions go straight to the file transfer queue with no target path.
				app.fileTransfer.processQueue(app.fileList.getItems(action, name, false), null);
				break;				
			}
		} else {
			// create single-item list
			final FileEntry entry = app.fileList.getItem(items[selected].index);
			final Vector work = new Vector(1);
			switch (action) {
			case 5:
	        	if (app.playback == null) {
                    app.playback = new MediaController(app);
                }
				work.addElement(new ItemInfo(entryPath(entry), entry, mediaType, null));
				app.playback.playlist.rebuild(work);
				break;
			case 6:
			case 7:
				work.addElement(new ItemInfo(entryPath(entry), entry, action, name));
				app.clipboard = work;
				break;
			default:
				work.addElement(new ItemInfo(entryPath(entry), entry, action, name));
				app.fileTransfer.processQueue(work, null);
				break;				
			}
		}
		// Cleared so a later action never reuses a name from an earlier dialog.
		newExtension = null;
		newName = null;
	}

	/**
	 * Receives the code of a chosen menu item; with now set, the open menu is closed and repainted
	 * before the code is handled.
	 */
	public final void resetItems(final int command, final boolean now) {
		if (now) {
			menuItems = null;
			repaint();
		}
		switch (command) {
		case 1:
			menuItems = null;
			searchText = null;
			// Action 3 replaces the main canvas with the main menu.
			runAsync(3, true);
			return;
		case 3:
			menuItems = null;
			selectedEntry = null;
			// Cases 3 and 4 play the whole current folder with selectedEntry cleared, differing
			// only in playTree.
			playTree = true;
			runAsync(2, true);
			return;
		case 4:
			menuItems = null;
			selectedEntry = null;
			playTree = false;
			runAsync(2, true);
			return;
		case 5:
			menuItems = null;
			if (app.playback != null) {
                runAsync(5, true);
                return;
            }
			break;
		case 6: {
			// The rename submenu holds name, extension and confirm items, and newName and
			// newExtension are filled with the current parts so the dialogs start from them.
			menuItems = new IconItem[5];
        	menuItems[0] = new IconItem(app.language.get(21), null, 1);
			menuItems[1] = new IconItem(app.language.get(34), null, 12);
			menuItems[2] = new IconItem(app.language.get(35), null, 13);
			menuItems[3] = new IconItem(app.language.get(36), null, 14);
			menuItems[4] = new IconItem(app.language.get(18), null, 10);
			// split the name at its last dot into name and extension
        	String current = app.fileList.getItem(items[selected].index).name;
        	// Split at the last dot, e.g. "track.01.mp3" gives "track.01" and "mp3"; a name with
        	// no dot keeps an empty extension, which performAction turns back into a name without
        	// a dot.
        	int dot = current.lastIndexOf('.');
        	if (dot < 0) {
				newName = current;
				newExtension = "";
			} else {
				newName = current.substring(0, dot);
				newExtension = current.substring(dot + 1);
			}
        	repaint();
			return;
		}
		case 7:
			menuItems = new IconItem[3];
			menuItems[0] = new IconItem(app.language.get(37), null, 1);
			menuItems[1] = new IconItem(app.language.get(31), null, 10);
			menuItems[2] = new IconItem(app.language.get(32), null, 11);
			repaint();
			return;
		case 8:
        	menuItems = new IconItem[4];
        	menuItems[0] = new IconItem(app.language.get(25), null, 1);
        	menuItems[1] = new IconItem(app.language.get(33), null, 15);
        	menuItems[2] = new IconItem(app.language.get(38), null, 16);
        	menuItems[3] = new IconItem(app.language.get(18), null, 10);
			// newName starts as the folder of the selected entry and is offered for editing
			// through item 15.
			newName = entryPath(app.fileList.getItem(items[selected].index));
        	repaint();
            return;
		case 9:
        	menuItems = new IconItem[4];
        	menuItems[0] = new IconItem(app.language.get(26), null, 1);
        	menuItems[1] = new IconItem(app.language.get(33), null, 15);
        	menuItems[2] = new IconItem(app.language.get(39), null, 18);
        	menuItems[3] = new IconItem(app.language.get(18), null, 10);
			newName = entryPath(app.fileList.getItem(items[selected].index));
        	repaint();
            return;
		case 10:
			buildMenu();
			return;
		case 21:
			// Clearing the playlist first makes run case 21 play only the new entries.
			if (app.playback != null) {
				app.playback.playlist.reset();
			}
			// fall through
		case 11:
		case 14:
		case 16:
		case 18:
		case 19:
		case 22:
		case 25:
		case 26:
		case 27:
        	menuItems = null;
        	runAsync(command, true);
			return;
		case 12:
			// Return code 1 makes onInput store the text in newName; code 2 below stores
			// newExtension.
			inputScreen = new InputForm(app, app.language.get(40), newName, 255, 
					TextField.ANY, 1, this, this);
			return;
		case 13:
			inputScreen = new InputForm(app, app.language.get(41), newExtension, 10,
					TextField.ANY, 2, this, this);
			return;
		case 15:
			inputScreen = new InputForm(app, app.language.get(42), newName, 500, 
					TextField.ANY, 1, this, this);
			return;
		case 20:
			// run case 20 calls app.fileTransfer, so it must exist before the dialog returns.
			if (app.fileTransfer == null) {
				app.fileTransfer = new FileTransfer(app, this);
			}
			inputScreen = new InputForm(app, app.language.get(43), "", 255, 
					TextField.ANY, 3, this, this);
		    return;
		case 23:
			menuItems = null;
			selectedEntry = null;
			playTree = true;
			// Both play options share run case 23 and differ only in playTree.
			runAsync(23, true);
			return;
		case 24:
			menuItems = null;
			selectedEntry = null;
			playTree = false;
			runAsync(23, true);
			return;
		case 28: {
			final FileEntry fileEntry = app.fileList.getItem(items[selected].index);
			// Stores the full path of the selected file as the alarm sound; codes 29 and 31 below
			// use only the folder path.
			app.alarmSoundPath = entryPath(fileEntry) + fileEntry.name;
        	menuItems = null;
        	repaint();
        	return;
		}
		case 29:
			app.recordPath = entryPath(app.fileList.getItem(items[selected].index));
			menuItems = null;
			repaint();
			return;
		case 30:
			menuItems = null;
			repaint();
			return;
		case 31:
			app.skin.externalSkin = true;
			app.skin.setSkin(entryPath(app.fileList.getItem(items[selected].index)));
			menuItems = null;
			repaint();
			return;
		case 32:
			menuItems = null;
			selectedEntry = app.fileList.getItem(items[selected].index);
			// Item 32 opens the selected file as text, the same action as opening a kind 4 entry.
			runAsync(4, false);
			return;
		case 33:
			inputScreen = new InputForm(app, app.language.get(40), "", 255, 
					TextField.ANY, 4, this, this);
            return;
		case 34:
			menuItems = null;
			app.helpScreen = new HelpScreen(app, null, app.language.get(80), false, this);
			// The browser help text is loaded from a bundled resource, flagged by the true
			// argument.
			app.helpScreen.load("/text/browserhelp.txt", true);
			app.helpScreen.show();
			repaint();
			break;
		default:
			break;
		}
	}
}
