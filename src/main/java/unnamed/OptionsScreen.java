/*
 * Shows a settings list in one of nine modes and turns key presses into setting changes or screen
 * switches. showMode sets the title, soft-key texts and header icon, then onRefresh rebuilds
 * entries from the app's current values or from ini resources and picks the row that is in use.
 * Key handlers and activateItem pass command codes to runAsync, and the codes they pass match
 * run's cases. Those cases switch modes, apply a platform, language or skin, or save settings. A
 * checkbox's state lives only in its entry's icon reference until the 205 key copies every
 * checkbox back into the app in modes 1, 2 and 4.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * Settings screen with nine modes, chosen by showMode. entries holds every entry of the
 * current mode, each carrying an action code; items holds only the visible rows.
 */
public final class OptionsScreen extends ListScreen implements InputListener, Runnable {
	/**
	 * Rebuilt from scratch by each onRefresh. Each IconItem's index is an action code, not a
	 * position; activateItem and onSelectRelease switch on these codes.
	 */
	private Vector entries;
	/**
	 * Selects what onRefresh builds and how keys 205 and 206 behave; only showMode assigns it.
	 */
	private int mode = 0;

	/**
	 * Open text dialog for an external skin path (input code 0) or a font height (codes 80 to 82);
	 * onInput reads its text and then sets it back to null.
	 */
	private InputForm dialog;

	/**
	 * With showPlatforms the screen opens on the platform picker (mode 6), where key releases are
	 * ignored and only the select key works.
	 */
	public OptionsScreen(final ValsaFen app, Image[] icons, boolean showPlatforms) {
		super(app, icons[3]);
		display = Display.getDisplay(this.app);

		// slots 1 and 2 hold the unchecked / checked checkbox images
		try {
			super.icons = new Image[13];
			super.icons[0] = Image.createImage("/icons/skini.png");
			super.icons[1] = Image.createImage("/icons/unchecked.png");
			super.icons[2] = Image.createImage("/icons/checked.png");
			// Slots 3 to 5 reuse the caller's images as the headers of the main list, mode 2 and
			// mode 4. If any image fails to load, the exception is swallowed and that slot and all
			// later slots stay null.
			super.icons[3] = icons[3];
			super.icons[4] = icons[1];
			super.icons[5] = icons[0];
			super.icons[6] = Image.createImage("/icons/phone.png");
			super.icons[7] = Image.createImage("/icons/skin.png");
			super.icons[8] = Image.createImage("/icons/language.png");
			super.icons[9] = Image.createImage("/icons/langitem.png");
			super.icons[10] = Image.createImage("/icons/folder.png");
			super.icons[11] = Image.createImage("/icons/fonth.png");
			super.icons[12] = Image.createImage("/icons/fonthi.png");
		} catch (Exception e) {
		}

		if (showPlatforms)
			this.showMode(6);
		else
			this.showMode(0);

		// The screen is made current only after showMode has built its content.
		display.setCurrent(this);
	}
 
	// ///////////////////////////////////////////////
	//
	// Screen content manipulation
	//
	// ///////////////////////////////////////////////

	private void showMode(int newMode) {
		// Reset before onRefresh, which may move selectedIndex to the entry that is currently in use.
		super.selected = 0;
		super.selectedIndex = 0;
		// mode must be set before onRefresh, because onRefresh switches on it to decide which
		// entries to build.
		mode = newMode;

		switch (newMode) {
		case 0:
			this.title = this.app.language.get(54);
			this.rightText = this.app.language.get(0);
			this.icon = super.icons[3];
			this.onRefresh();
			this.leftText = this.app.language.get(2);
			break;

		case 1:
			this.title = this.app.language.get(141);
			this.rightText = this.app.language.get(18);
			this.leftText = this.app.language.get(140);
			this.icon = super.icons[3];
			this.onRefresh();
			break;
			
		case 2:
			this.title = this.app.language.get(7);			
			this.rightText = this.app.language.get(18);
			this.leftText = this.app.language.get(140);
			this.icon = super.icons[4];
			this.onRefresh();
			break;
			
		case 3:
			this.title = this.app.language.get(142);
			this.leftText = this.app.language.get(2);
			this.rightText = this.app.language.get(0);
			this.icon = super.icons[7];
			this.onRefresh();
			break;
			
		case 4:
			this.title = this.app.language.get(143);
			this.rightText = this.app.language.get(18);
			this.leftText = this.app.language.get(140);
			this.icon = super.icons[5];
			this.onRefresh();
			break;
			
		case 5:
			this.title = this.app.language.get(144);
			this.leftText = this.app.language.get(2);
			this.rightText = this.app.language.get(0);
			this.icon = super.icons[6];
			this.onRefresh();
			break;
			
		case 6:
			this.title = this.app.language.get(144);
			// Mode 6 has no right soft key, which matches onSelectRelease ignoring every release
			// in this mode.
			this.leftText = "2,8 - Move, 5 - Select";
			this.rightText = null;
			this.icon = super.icons[6];
			this.onRefresh();
			break;
			
		case 7:
			this.title = "Language";
			this.leftText = this.app.language.get(2);
			this.rightText = this.app.language.get(0);
			this.icon = super.icons[8];
			this.onRefresh();
			break;
			
		case 8:
			this.title = this.app.language.get(179);
			this.leftText = this.app.language.get(71);
			this.rightText = this.app.language.get(0);
			this.icon = super.icons[11];
			this.onRefresh();
			break;

		// An unknown mode still replaces mode, but keeps the old title and entries, and onRefresh
		// is not called.
		default:
			break;
		}

		repaint();
	}

	public final void onRefresh() {

		switch (this.mode) {
		case 0:
			entries = new Vector(5);
			entries.addElement(new IconItem(this.app.language.get(141), super.icons[3], 1));
			entries.addElement(new IconItem(this.app.language.get(7), super.icons[4], 2));
			entries.addElement(new IconItem(this.app.language.get(143), super.icons[5], 3));
			entries.addElement(new IconItem(this.app.language.get(144), super.icons[6], 4));
			entries.addElement(new IconItem("Language", super.icons[8], 5));
		break;
		
		case 1:{	
			entries = new Vector(7);
			entries.addElement(new IconItem( this.app.language.get(179), super.icons[11], 16));
			entries.addElement(new IconItem(this.app.language.get(145), getCheckImage(this.app.showHidden), 10));
			entries.addElement(new IconItem(this.app.language.get(146), getCheckImage(this.app.rtl), 11));		
			entries.addElement(new IconItem(this.app.language.get(147), getCheckImage(this.app.prioritizeMainMenu), 12));
			entries.addElement(new IconItem(this.app.language.get(148), getCheckImage(this.app.prioritizeSourceMenu), 13));
			entries.addElement(new IconItem(this.app.language.get(98), getCheckImage(this.app.vibrationEnabled), 14));
			entries.addElement(new IconItem(this.app.language.get(149), getCheckImage(this.app.hebrewCharset), 15));
			break;}
		
		case 2:{
			entries = new Vector(6);
			entries.addElement(new IconItem(this.app.language.get(142), super.icons[7], 20));
			entries.addElement(new IconItem(this.app.language.get(150), getCheckImage(this.app.smartTimeSeek), 21));
			entries.addElement(new IconItem(this.app.language.get(151), getCheckImage(this.app.smartVolumeSet), 22));
			entries.addElement(new IconItem(this.app.language.get(152), getCheckImage(this.app.twentyVolumeLevels), 23));		
			entries.addElement(new IconItem(this.app.language.get(153), getCheckImage(this.app.playTreeByDefault), 24));		
			entries.addElement(new IconItem(this.app.language.get(178), getCheckImage(this.app.keyMap.isVerticalRotate()), 25));		
		break;}
		
		case 3:{
			entries = new Vector(4);
			
			// Lines are read only when openResource returns 1; closeAll runs either way.
			IniReader reader = new IniReader();
			if (reader.openResource("/skins/skins.ini") == 1) {
				reader.beginRead();
				
				String line;
				
				// reading stops at the first line too short to be an entry
				while ( ( line =  reader.readLine()) != null && line.length() > 2) {
					entries.addElement(new IconItem (line, super.icons[0], 29 ));
					// A built-in skin row is preselected only while no external skin is active.
					if (this.app.skin.externalSkin == false) {
						if (line.equals(this.app.skin.skinName))
							this.selectedIndex = entries.size() -1;
					}
				}
			}
			reader.closeAll();
			
			// The load-from-path entry is always last, so it is the row preselected when an
			// external skin is active.
			entries.addElement(new IconItem(this.app.language.get(155), super.icons[10], 28));
			
			if (this.app.skin.externalSkin == true) {
				this.selectedIndex = entries.size() -1;
			}
			break;}

		case 4:
			entries = new Vector(1);
			entries.addElement(new IconItem(this.app.language.get(154), getCheckImage(this.app.autoRotate), 30));
		break;
		
		case 5:
		case 6:{
			entries = new Vector(6);
			String currentPlatform = this.app.keyMap.getPlatform();
			IniReader reader = new IniReader();
			if (reader.openResource("/platforms/platforms.ini") == 1) {
				reader.beginRead();
				String line;
				while ( ( line =  reader.readLine()) != null && line.length() > 2) {
					entries.addElement(new IconItem (line, super.icons[6], 40 ));
					
					// With no current platform, no row is matched and selectedIndex keeps the 0
					// set by showMode.
					if (currentPlatform == null)
						continue;
					
					if (line.equals(currentPlatform)) {
						this.selectedIndex = entries.size() - 1;
					}
				}
			}
			reader.closeAll();
		break;}
		
		case 7:{
			entries = new Vector(2);
			IniReader reader = new IniReader();
			if (reader.openResource("/valsafen/language/language.ini") == 1) {
				reader.beginRead();
				String line;
				while ( ( line =  reader.readLine()) != null && line.length() > 2) {
					entries.addElement(new IconItem (line, super.icons[9], 60 ));
					if (line.equals(this.app.languageName)) {
						this.selectedIndex = entries.size() -1;
					}
				}
			}
			reader.closeAll();
		
		break;}
		
		case 8:{
			entries = new Vector(3);
			int[] fontHeights = this.app.keyMap.getFontHeights();	
			// Needs at least three font heights. Action codes 80..82 come back to onInput as
			// font slots 0..2.
			for (int i = 0; i < 3; i++) {
				// Example: for i = 1 the label is language string 181 followed by fontHeights[1]
				// in brackets, and the entry carries code 81.
				entries.addElement(new IconItem(this.app.language.get(i + 180) + " (" + fontHeights[i] + ")", super.icons[12], i + 80));
			}
			
		break;}
		
		default:
			break;
		}

		itemCount = entries.size();
		// The visible window holds at most visibleRows rows. Example: with 5 visible rows and 8
		// entries, items has 5 slots.
		items = new IconItem[Math.min(visibleRows, itemCount)];

		// If the preselected entry falls in the first window, rows 0 onward are copied in
		// directly. Otherwise the cursor goes to the last row and refreshItems(3) fills the
		// window.
		if (selectedIndex < items.length) {
			for (int i = 0; i < items.length; i++)
				items[i] = createItem(i);

			selected = selectedIndex;
		} else {
			selected = items.length - 1;
			refreshItems(3);
		}

		// The status line mirrors the label of the row under the cursor.
		this.app.statusLine.setText(this.items[this.selected].label);
	}

	public final IconItem createItem(final int index) {
		IconItem entry = (IconItem) entries.elementAt(index);
		// The copy's index is the entry's position in entries, not its action code; activateItem
		// relies on this to look the entry up in entries again.
		return new IconItem(entry.label, entry.icon, index);
	}

	// ///////////////////////////////////////////////
	//
	// Key handling
	//
	// ///////////////////////////////////////////////

	public final synchronized void onSelectKey(final int keyCode) {
		switch (keyCode) {
		// The select keys act on key press, while keys 205 and 206 act on release.
		case Canvas.KEY_NUM5:
		case 204:
			activateItem(items[selected].index);
			break;
		}
	}

	public final synchronized void onSelectRelease(final int keyCode) {

		if (mode == 6)
			return;
		
		switch (keyCode) {
		// Key 206 goes back one level. From the main list it runs code 11, which saves settings
		// and leaves. From most submodes it returns to mode 0, from the skin list to mode 2 and
		// from the font list to mode 1. Checkbox changes are not copied to the app here, so going
		// back discards them, because the next rebuild reads the app's own values.
		case 206:

			switch (this.mode) {
			case 0:
				runAsync(11, true); // back to menu
				return;
					
			case 7:
			case 5:
			case 1:
			case 2:
			case 4:
				runAsync(0, true); // back to menu
				return;

			case 3:
				runAsync(2, true);
				return;
				
			case 8:
				runAsync(1, true);
				return;
			}
			break;

		case 205:

			// In list modes, key 205 acts like the select key.
			switch (this.mode) {
			case 0:
			case 3:
			case 5:
			case 7:
			case 8:
				activateItem(items[selected].index);
				return;

			case 4:
			case 2:
			case 1:
				// Every checkbox in entries is copied to the app, not only the visible rows.
				// Entries with non-checkbox codes such as 16 or 20 fall through to default.
				for (int i = 0; i < entries.size(); i++){
					IconItem entry = (IconItem )entries.elementAt(i);
					switch (entry.index) {

					case 10:							this.app.showHidden = isChecked(entry);
					break;
					
					case 11:		
							this.app.rtl = isChecked(entry);
					break;

					case 12:			
							this.app.prioritizeMainMenu = isChecked(entry);
					break;

					case 13:		
							this.app.prioritizeSourceMenu = isChecked(entry);
					break;

					case 14:			
							this.app.vibrationEnabled = isChecked(entry);
					break;
					
					case 15:			
							this.app.hebrewCharset = isChecked(entry);
					break;

					case 30:
						this.app.autoRotate = isChecked(entry);
					break;
					
					case 21:
						this.app.smartTimeSeek = isChecked(entry);
					break;
					
					case 22:
						this.app.smartVolumeSet = isChecked(entry);
					break;
					
					case 23:
						this.app.twentyVolumeLevels = isChecked(entry);
					break;
					
					case 24:
						this.app.playTreeByDefault = isChecked(entry);
					break;
					
					case 25:
						this.app.keyMap.setVerticalRotate(isChecked(entry));
					break;
					
					default:
					break;
					}
				}
				runAsync(0, true);
				break;
			}
			break;
	case Canvas.KEY_POUND:
		// run checks the same condition again before it opens the player.
		if (app.playback != null && app.playback.playlist.count > 0)
			runAsync(15, true);
	}
	}

	// ///////////////////////////////////////////////
	//
	// Actions
	//
	// ///////////////////////////////////////////////

	private void activateItem(int index) {
		
		// index is the row's position in entries, as set by createItem, so the entry's own index
		// is its action code.
		IconItem entry = (IconItem)entries.elementAt(index);
		
		// Submenu codes map to modes: 1 to mode 1, 2 to mode 2, 3 to mode 4, 4 to mode 5, 5 to
		// mode 7, 16 to mode 8 and 20 to mode 3.
		switch (entry.index) {
		
		case 1:
			runAsync(1, false);
			return;
		case 2:
			runAsync(2, false);
			return;

		case 3:
			runAsync(4, false);
			return;
		
		case 4:
			runAsync(5, false);
			return;
					
		case 5:
			runAsync(7, false);
			return;			

		case 16:
			runAsync(8, false);
			return;
		case 20:
			runAsync(3, false);
			return;
			
		case 28:
			// The path dialog starts empty for a built-in skin and prefilled with the current name
			// for an external one. It uses input code 0, so onInput handles it as a skin path.
			if (this.app.skin.externalSkin == false) {
				this.dialog = new InputForm(this.app, this.app.language.get(42),
						"", 500, TextField.ANY, 0, this, this);
			} else {
				this.dialog = new InputForm(this.app, this.app.language.get(42),
						this.app.skin.skinName, 500, TextField.ANY, 0, this, this);
			}
			return;
			
		case 60:
			runAsync(13, false);
			return;
			
		case 29:
			// The label is taken from the selected row, not from entry.
			this.app.skin.skinName = this.items[this.selected].label;
			this.app.skin.externalSkin = false;
			runAsync(10, false);
			return;
		
		case 40:
			runAsync(12, false);
			return;

		case 80:
		case 81:
		case 82:
			// The action code is passed along so that onInput knows which font slot is edited.
			this.dialog = new InputForm(this.app, entry.label,"", 3, TextField.NUMERIC, entry.index, this, this);
			return;

		default:
			// any other entry is a checkbox: toggle it
			// The toggle swaps the two checkbox images by reference; an entry with any other icon
			// stays unchanged.
			if (entry.icon == super.icons[2])
				entry.icon = super.icons[1];
			else if (entry.icon == super.icons[1])
				entry.icon = super.icons[2];
			// Copying the icon onto the visible row makes the repaint show the change. The entry
			// keeps the state when the row scrolls away, because createItem copies icons from
			// entries.
			items[selected].icon = entry.icon;
			this.repaint();
			return;
		}
	}
	
	// /////////////////////////////////////////////
	//
	// checkbox functions
	//
	// /////////////////////////////////////////////
	
	private Image getCheckImage(boolean checked){
		// Checkbox state is stored as one of two shared image references, icons[2] for checked and
		// icons[1] for unchecked.
		if (checked)
			return super.icons[2];
		else
			return super.icons[1];
	}
	
	private boolean isChecked(IconItem item){
		// Any icon other than the checked image counts as unchecked.
		if (item.icon == super.icons[2])
			return true;
		else
			return false;
	}

	// ///////////////////////////////////////////////
	//
	// Altering thread
	//
	// ///////////////////////////////////////////////

	public final void run() {
		switch (commandCode) {
		case 15: 		if (app.playback != null && app.playback.playlist.count > 0)
			app.playback.showPlayerScreen(this);
			break;
		
		case 12:
			// The platform name is taken from the label of the selected row.
			this.app.keyMap.setPlatform(this.items[this.selected].label);
			this.app.keyMap.loadPlatform(true);
			
			// Picked from settings (mode 5), it goes back to the main list. Picked at startup
			// (mode 6), it continues as code 11, which saves settings and shows the main canvas.
			if (this.mode == 5) {
				this.showMode(0);
				break;
			}

			commandCode = 11;
			this.run();
			return;

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			this.showMode(commandCode);
		break;
		
		case 13:
			
			// After the language pack reloads, code 0 rebuilds the main list so its labels use the
			// new language.
			this.app.languageName = this.items[this.selected].label;
			this.app.loadLanguagePack();
			this.app.mainCanvas.setScreen(-1);
			
			commandCode = 0;
			run();
		return;
	
		case 11:
			// The runner is reachable through app.settingsStore only while saveSettings runs.
			this.app.settingsStore = new SettingsStore(this.app);
			this.app.settingsStore.saveSettings();
			this.app.settingsStore = null;
			// The main canvas is shown only after the settings have been saved.
			display.setCurrent(this.app.mainCanvas);
			break;

		case 10:
			// Applies skinName, then rebuilds mode 2, the list the skin screen returns to.
			this.app.skin.setSkin(this.app.skin.skinName);
			commandCode = 2;
			this.run();
			return;

		default:
			// Unknown codes return without resetting state or repainting.
			return;
		}
		
		// Codes that chain into run again return early, so state is reset and the screen repainted
		// once, by the inner call.
		this.state = 0;
		this.repaint();
	}

	public void onInput(int value) {
		this.app.refresher.setMode(1);
		switch (value) {
		case 80:
		case 81:
		case 82:
			
			// Example: code 81 edits font slot 1.
			final int fontIndex = value - 80;
			
			try {
				// Empty or non-numeric input leaves the key map as it was; the font list is rebuilt
				// either way.
				this.app.keyMap.setFontHeight(fontIndex,Integer.parseInt(this.dialog.getString()));
			} catch (Exception e) {
				
			}
			// Rebuilding the font list shows the new height next to its label.
			runAsync(8,false);
			break;
			
		case 0:
			
			// Paths of three characters or fewer, such as "abc", are ignored and the skin stays as
			// it was.
			if (this.dialog.getString().length() > 3) {
				this.app.skin.externalSkin = true;
				this.app.skin.skinName = this.dialog.getString();
				runAsync(10, false);
			}
			break;

		default:
			break;
		}

		// Cleared after every input, so each activateItem call that opens a dialog creates a new
		// one.
		this.dialog = null;
	}
}
