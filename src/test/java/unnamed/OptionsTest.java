package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import valsafen.ValsaFen;

public class OptionsTest {

	/** Main menu -> Options. */
	private static OptionsScreen openOptions(ValsaFen app) {
		// No platform chosen yet means this is the first start.
		if (app.keyMap.getPlatform() == null) {
			// first start: the platform picker comes up once the main menu is built
			assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof OptionsScreen));
			Emulator.press('5');
		}
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen && app.mainCanvas.state == 0));
		// the left soft key names the highlighted item; Options is in the first column
		for (int i = 0; i < 6 && !app.language.get(54).equals(app.mainCanvas.leftText); i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof OptionsScreen));
		OptionsScreen options = (OptionsScreen) Emulator.current();
		assertEquals(app.language.get(54), options.title);
		return options;
	}

	/** Presses a key on the Options screen and waits until it shows the given title, idle. */
	private static void press(OptionsScreen options, int key, String title) {
		Emulator.press(key);
		assertTrue(title, Emulator.waitFor(() -> title.equals(options.title) && options.state == 0));
	}

	@Test
	public void generalChoicesApplyCancelAndSurviveReload() throws Exception {
		ValsaFen app = Emulator.start();
		File c = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		// The root may not exist yet when this class runs first. The dot-named file is the hidden
		// one.
		c.mkdirs();
		new File(c, "seen.txt").createNewFile();
		new File(c, ".hidden.txt").createNewFile();
		OptionsScreen options = openOptions(app);
		String general = app.language.get(141), title = app.language.get(54);

		// Cancel leaves "Show hidden files" as it was
		press(options, Emulator.SELECT, general);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		press(options, Emulator.SOFT_RIGHT, title);
		// Show hidden files was on before, and Cancel kept it.
		assertTrue(app.showHidden);

		// Apply takes "Show hidden files" and "Prioritize main menu" off
		press(options, Emulator.SELECT, general);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		// Font heights are set directly, so the save on leaving can be checked after the reload.
		app.keyMap.setFontHeight(0, 7);
		app.keyMap.setFontHeight(2, 3);
		press(options, Emulator.SOFT_LEFT, title);
		assertFalse(app.showHidden);
		assertFalse(app.prioritizeMainMenu);

		// the hidden file is no longer listed
		FileList list = new FileList(app);
		list.search(new String[] { null, "c/" }, 1, 4, null);
		Vector names = new Vector();
		for (int i = 0; i < list.files.size(); i++) {
			names.addElement(((FileEntry) list.files.elementAt(i)).name);
		}
		assertTrue(names.toString(), names.contains("seen.txt") && !names.contains(".hidden.txt"));

		// leaving Options saves; a restart loads every choice back from the record store
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
		// Each field is set to something else, so loadSettings is seen to restore every one from
		// the record store.
		app.showHidden = true;
		app.prioritizeMainMenu = true;
		app.keyMap.setFontHeight(0, 0);
		app.keyMap.setFontHeight(2, 0);
		app.keyMap.setPlatform(null);
		new SettingsStore(app).loadSettings();
		assertFalse(app.showHidden);
		assertFalse(app.prioritizeMainMenu);
		// Never changed here, so it loads as stored.
		assertTrue(app.prioritizeSourceMenu);
		// Index 1 was never set and stays 0.
		assertArrayEquals(new int[] { 7, 0, 3 }, app.keyMap.getFontHeights());
		assertEquals("MicroEmulator", app.keyMap.getPlatform());
	}

	@Test
	public void germanSwitchesEveryScreenAtOnceAndIsKept() {
		ValsaFen app = Emulator.start();
		OptionsScreen options = openOptions(app);

		// Options -> Language -> German
		for (int i = 0; i < 4; i++) {
			Emulator.press(Emulator.DOWN);
		}
		press(options, Emulator.SELECT, "Language");
		Emulator.press(Emulator.DOWN);
		// The Options title itself turns German at once.
		press(options, Emulator.SELECT, "Optionen");
		assertEquals("Zurück", options.rightText);

		// the main menu was rebuilt in German before it is shown again
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
		assertEquals("Bilder", app.mainCanvas.leftText);

		// Reset only in memory, so loadSettings must read "German" back from the store.
		app.languageName = "English";
		new SettingsStore(app).loadSettings();
		assertEquals("German", app.languageName);
	}
}
