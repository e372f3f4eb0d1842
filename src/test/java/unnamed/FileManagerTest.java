/*
 * Drives the file manager by key presses on a folder tree under the emulator's drive folder c, and
 * checks each result on screen and on disk. The tree is written once before any test. All tests
 * share one started program in the static app, and open() brings the browser back to the top of
 * Phone's Memory before it enters the test's own folder. After each key that starts work, the
 * helpers wait for the browser's state to return to 0, so the next press never lands on a busy
 * screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import valsafen.ValsaFen;

/**
 * The file manager as a user drives it: Files -> Phone's Memory -> a folder made for each test,
 * keys on FileBrowserScreen, its dialogs answered as the user would, results checked on disk.
 */
public class FileManagerTest {

	/**
	 * Host folder that the program's "c/" paths map to, as the typed "c/Mv/To/" and the expected
	 * "c/Info/song.wav" show.
	 */
	private static File root;
	/**
	 * Null until the first open(), which starts the emulator once for the whole class.
	 */
	private static ValsaFen app;

	@BeforeClass
	public static void tree() throws IOException {
		root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		// Each folder belongs to one test. Browse holds one subfolder and three files, so its
		// listing is "..", Inner and three file rows: five in all.
		write("Browse/Inner/deep.txt", "d");
		write("Browse/Alpha.txt", "a");
		write("Browse/beta.TXT", "b");
		write("Browse/notes.doc", "n");
		write("Src/a.txt", "first");
		write("Src/b.txt", "second");
		// Dst/b.txt exists before the paste, so the paste meets a taken name and must leave "kept"
		// in place.
		write("Dst/b.txt", "kept");
		write("Ren/old.txt", "old");
		write("Ren/gone.txt", "gone");
		write("Plain/readme", "r");
		write("Mv/m.txt", "move me");
		write("Mv/c.txt", "copy me");
		// Mv/To is made empty so that the move and copy targets exist as folders.
		new File(root, "Mv/To").mkdirs();
		// Four ISO-8859-1 characters make a four-byte file, which gives the "4 bytes" line of the
		// info report.
		write("Info/song.wav", "RIFF");
	}

	@Test
	public void browseFoldersFirstSearchAndBack() {
		FileBrowserScreen browser = open("Browse");
		// Folders come right after the ".." row, before any file.
		assertEquals(Arrays.asList("..", "Inner"), labels(browser).subList(0, 2));
		assertEquals(5, browser.itemCount);

		// into a folder and out by its ".." row
		select(browser, "Inner");
		assertEquals(Arrays.asList("..", "deep.txt"), labels(browser));
		select(browser, "..");
		assertEquals(5, browser.itemCount);

		// * searches names case-insensitively; Back leaves the results
		Emulator.press(Canvas.KEY_STAR);
		answer("TXT");
		// Only the two names containing txt in any case match. The count of 2 shows that
		// Inner/deep.txt is not among the hits.
		assertTrue(Emulator.waitFor(() -> browser.state == 0 && browser.itemCount == 2));
		// Sorted because the test does not pin the order of the hits.
		assertEquals(Arrays.asList("Alpha.txt", "beta.TXT"), sorted(labels(browser)));
		assertEquals(app.language.get(30), browser.title);
		// Back restores both the folder listing and the title, which the search had changed from
		// string 4 to string 30.
		back(browser);
		assertEquals(5, browser.itemCount);
		assertEquals(app.language.get(4), browser.title);
	}

	@Test
	public void markedCopyPasteReportsTheNameThatExistsAndCutMoves() throws IOException {
		FileBrowserScreen browser = open("Src");
		mark(browser, "a.txt");
		mark(browser, "b.txt");
		// Key 0 marks a row, and the count is kept in app.fileList, not in the screen.
		assertEquals(2, app.fileList.markedCount);
		action(browser, 26);
		assertEquals(2, app.clipboard.size());

		select(browser, "..");
		select(browser, "Dst");
		menu(browser, 27);
		// a.txt is pasted, while b.txt is already in Dst. Its name is reported with string 138,
		// the existing file is not overwritten and the source stays.
		assertEquals("b.txt" + app.language.get(138), report());
		assertEquals("first", read("Dst/a.txt"));
		assertEquals("kept", read("Dst/b.txt"));
		assertTrue(new File(root, "Src/b.txt").exists());

		// Cut, make a folder (its report drops app.fileTransfer), paste into it
		close(browser);
		// The browser is still in Dst, so this a.txt is the copy that was just pasted.
		browseTo(browser, "a.txt");
		action(browser, 25);
		menu(browser, 20);
		answer("Sub");
		// The report after making Sub is only waited for; only the new folder matters here.
		report();
		close(browser);
		select(browser, "Sub");
		menu(browser, 27);
		// A paste after command 25 removes the source, so the file exists only in Sub afterwards.
		assertEquals(app.language.get(99), report());
		assertFalse(new File(root, "Dst/a.txt").exists());
		assertEquals("first", read("Dst/Sub/a.txt"));
	}

	@Test
	public void renameByNameAndExtensionThenDeleteWithConfirmation() {
		FileBrowserScreen browser = open("Ren");
		browseTo(browser, "old.txt");
		// Command 6 opens a chain: 12 asks for the name, 13 asks for the extension and 14 applies
		// both, so old.txt becomes new.md.
		action(browser, 6);
		choose(browser, 12);
		answer("new");
		choose(browser, 13);
		answer("md");
		choose(browser, 14);
		report();
		assertArrayEquals(new String[] { "gone.txt", "new.md" }, list("Ren"));

		close(browser);
		browseTo(browser, "gone.txt");
		action(browser, 7);
		// No goes back to the Actions menu
		choose(browser, 10);
		assertArrayEquals(new String[] { "gone.txt", "new.md" }, list("Ren"));
		// Command 7 is run again from the Actions menu, and 11 confirms it. Only then is gone.txt
		// removed.
		choose(browser, 7);
		choose(browser, 11);
		report();
		assertArrayEquals(new String[] { "new.md" }, list("Ren"));

		// a name with no extension gets no dot
		close(browser);
		select(browser, "..");
		select(browser, "Plain");
		browseTo(browser, "readme");
		action(browser, 6);
		choose(browser, 12);
		answer("notes");
		// Only the name is answered. Since readme has no extension, the result is notes without a
		// trailing dot.
		choose(browser, 14);
		report();
		assertArrayEquals(new String[] { "notes" }, list("Plain"));
	}

	@Test
	public void mixedListsThePhoneWhenTheCardCannotBeListed() {
		// this file system has no e/, the card's root
		FileBrowserScreen browser = open("Browse");
		// Two Back presses leave the folder level and the source list, so files() finds the main
		// menu idle.
		back(browser);
		back(browser);
		files(2); // Mixed
		// The label is read before leaving, and it is asserted only after Phone's Memory is open
		// again, so a failure does not leave later tests in Mixed.
		boolean listed = labels(app.fileBrowser).contains("Browse");
		back(app.fileBrowser);
		files(1); // Phone's Memory, now below Mixed
		assertTrue(listed);
	}

	@Test
	public void moveToAndCopyToATypedPath() throws IOException {
		FileBrowserScreen browser = open("Mv");
		browseTo(browser, "m.txt");
		// Command 8 with path row 15 and confirm 16 moves the file. Command 9 with confirm 18
		// copies it and keeps the source.
		action(browser, 8);
		choose(browser, 15);
		answer("c/Mv/To/");
		choose(browser, 16);
		report();
		assertEquals("move me", read("Mv/To/m.txt"));
		assertFalse(new File(root, "Mv/m.txt").exists());

		close(browser);
		browseTo(browser, "c.txt");
		action(browser, 9);
		choose(browser, 15);
		answer("c/Mv/To/");
		choose(browser, 18);
		report();
		assertEquals("copy me", read("Mv/To/c.txt"));
		assertEquals("copy me", read("Mv/c.txt"));
	}

	@Test
	public void newFolderFileInfoAndSetAs() {
		FileBrowserScreen browser = open("Info");
		menu(browser, 20);
		answer("made");
		assertEquals(app.language.get(99), report());
		assertTrue(new File(root, "Info/made").isDirectory());
		close(browser);
		menu(browser, 20);
		answer("made");
		// A second folder with a taken name reports the name with a slash and string 138, the same
		// form the paste used for b.txt.
		assertEquals("made/" + app.language.get(138), report());
		close(browser);

		// The row label is song without .wav, while the report's last line gives the full path.
		browseTo(browser, "song");
		action(browser, 19);
		String info = report();
		assertTrue(info, info.startsWith("song\n" + app.language.get(161) + " (WAV)\n4 bytes\n"));
		assertTrue(info, info.endsWith(app.language.get(42) + ": c/Info/song.wav\n"));
		close(browser);

		// Command 28 stores the selected file's path as alarmSoundPath. Menu command 29 stores the
		// current folder, with its trailing slash, as recordPath.
		action(browser, 28);
		assertEquals("c/Info/song.wav", app.alarmSoundPath);
		menu(browser, 29);
		assertEquals("c/Info/", app.recordPath);
	}

	/** Files -> Phone's Memory -> the folder, from wherever the last test left the program. */
	private static FileBrowserScreen open(String folder) {
		if (app == null) {
			Emulator.mainMenu();
			app = Emulator.start();
			files(0);
		}
		FileBrowserScreen browser = (FileBrowserScreen) app.fileBrowser;
		// A Results screen left open is closed first; otherwise the Back presses below would act
		// on it.
		if (Emulator.current() instanceof HelpScreen) {
			close(browser);
		}
		// Back is pressed until paths[0] is null, the level from which the test folders are
		// selected.
		while (browser.paths[0] != null) {
			back(browser);
		}
		select(browser, folder);
		return browser;
	}

	/** Main menu -> Files -> the source in the given row. */
	private static void files(int row) {
		MenuScreen menu = app.mainCanvas;
		assertTrue(Emulator.waitFor(() -> Emulator.current() == menu && menu.state == 0));
		Emulator.open(menu, app.language.get(47));
		// String 2 on the left soft key means the source list is shown, with Phone's Memory in row
		// 0.
		assertTrue(Emulator.waitFor(() -> menu.state == 0 && app.language.get(2).equals(menu.leftText)));
		for (int i = 0; i < row; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof FileBrowserScreen && app.fileBrowser.state == 0));
	}

	private static void browseTo(FileBrowserScreen browser, String label) {
		// 1 goes to the first row
		Emulator.press(Canvas.KEY_NUM1);
		// At most itemCount presses from the first row. If the label never comes up, the assertion
		// below fails instead of looping.
		for (int i = 0; i < browser.itemCount && !label.equals(browser.items[browser.selected].label); i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(label, browser.items[browser.selected].label);
	}

	private static void select(FileBrowserScreen browser, String label) {
		browseTo(browser, label);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> browser.state == 0));
	}

	private static void back(FileBrowserScreen browser) {
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> browser.state == 0));
	}

	/** Back from the Results screen to the browser. */
	private static void close(FileBrowserScreen browser) {
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == browser));
	}

	private static void mark(FileBrowserScreen browser, String label) {
		browseTo(browser, label);
		Emulator.press(Canvas.KEY_NUM0);
	}

	/** Actions (left soft key) -> the item that runs command id. */
	private static void action(FileBrowserScreen browser, int id) {
		Emulator.press(Emulator.SOFT_LEFT);
		choose(browser, id);
	}

	/** Menu (left soft key held) -> the item that runs command id. */
	private static void menu(FileBrowserScreen browser, int id) {
		Emulator.hold(Emulator.SOFT_LEFT);
		choose(browser, id);
	}

	private static void choose(FileBrowserScreen browser, int id) {
		IconItem[] menu = browser.menuItems;
		// menu[0].index is read as the position of the highlighted row, and that row's own index
		// as its command id. DOWN is pressed at most menu.length times.
		for (int i = 0; i < menu.length && menu[menu[0].index].index != id; i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(id, menu[menu[0].index].index);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> browser.state == 0));
	}

	/** Types text into the open dialog and presses its OK. */
	private static void answer(String text) {
		try {
			Emulator.enter(text, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the Results screen FileTransfer shows. */
	private static String report() {
		// Waits for the Results screen to show and the browser to go idle, then reads the screen's
		// text field.
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen && app.fileBrowser.state == 0));
		return (String) Emulator.field(Emulator.current(), "text");
	}

	private static java.util.List<String> labels(FileBrowserScreen browser) {
		java.util.List<String> labels = new java.util.ArrayList<String>();
		for (int i = 0; i < browser.itemCount; i++) {
			labels.add(browser.createItem(i).label);
		}
		return labels;
	}

	private static java.util.List<String> sorted(java.util.List<String> list) {
		java.util.Collections.sort(list);
		return list;
	}

	private static String[] list(String folder) {
		String[] names = new File(root, folder).list();
		// Sorted because the order of File.list depends on the host.
		Arrays.sort(names);
		return names;
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()), "ISO-8859-1");
	}

	private static void write(String path, String text) throws IOException {
		File file = new File(root, path);
		// Parent folders are made first, so one call can create a whole path such as
		// Browse/Inner/deep.txt.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}
}
