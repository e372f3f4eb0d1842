/*
 * Drives the emulated program through the audio browser in c/Music to check playlists: the
 * playlist screen's marking, queueing and search, and the saving and reloading of .xmpl files. One
 * program instance is started once for the class and shared by both tests. Before each test,
 * toBrowser presses Back until the browser or the main menu shows, and from the menu it walks back
 * into the browser. Because of that, either test can start from wherever the other one left off. A
 * playlist file names its folder on a first line starting with #, then one track per CRLF-ended
 * line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayerTest.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valsafen.ValsaFen;

/** Audio -> Phone's Memory -> c/Music, with three tracks and a playlist file. */
public class PlaylistTest {

	/**
	 * Started once in start() and shared by both tests, so its screens, playback and playlist
	 * carry over from one test to the next.
	 */
	private static ValsaFen app;
	/**
	 * Set by toBrowser before each test to the browser that is then on screen.
	 */
	private FileBrowserScreen browser;

	@BeforeClass
	public static void start() throws Exception {
		for (String name : new String[] { "alpha", "bravo", "charlie" }) {
			// 20000 ms at 8 sample bytes per ms gives each track 160000 bytes of samples, 20 s of
			// sound.
			PlayerTest.wav("Music/" + name + ".wav", 20000, null);
		}
		// Names charlie before alpha, so opening this list must start on charlie, which
		// savesAndReopensPlaylists checks.
		PlayerTest.write("Music/two.xmpl", "#c/Music/\r\ncharlie.wav\r\nalpha.wav\r\n");
		// mainMenu also answers the first-start platform picker, so the tests begin on the main
		// menu.
		app = PlayerTest.mainMenu();
	}

	/** Back from the player to the browser, or from the main menu into it. */
	@Before
	public void toBrowser() {
		// At most three Back presses; each one waits until the shown screen changes, so the next
		// press reaches the new screen and not the old one.
		for (int i = 0; i < 3 && !(Emulator.current() instanceof FileBrowserScreen || Emulator.current() instanceof MenuScreen); i++) {
			Object shown = Emulator.current();
			Emulator.press(Emulator.SOFT_RIGHT);
			// shown is copied to a local first because the lambda needs an effectively final
			// value.
			assertTrue(Emulator.waitFor(() -> Emulator.current() != shown));
		}
		// From the main menu, audioFolder goes Audio -> Phone's Memory and returns the browser.
		browser = Emulator.current() instanceof MenuScreen ? PlayerTest.audioFolder(app) : (FileBrowserScreen) Emulator.current();
	}

	@Test
	public void playlistScreenMarksQueuesAndSearches() throws Exception {
		// the folder's first track (past the playlist files two and mix): entry 0 of "Play tree"
		Emulator.press('1');
		// Skips every row whose label is shorter than five characters, such as the playlists two
		// and mix, and stops on the first longer one.
		while (browser.items[browser.selected].label.length() < 5) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && app.playback.state == 5));
		Playlist playlist = app.playback.playlist;
		assertEquals(0, playlist.index);

		Emulator.press('#');
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MediaListScreen));
		MediaListScreen list = (MediaListScreen) Emulator.current();
		assertEquals(3, list.itemCount);
		// the current track is marked
		assertNotEquals(list.colorFor((byte) 0, 1), list.colorFor((byte) 0, 0));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		// '7' queues the third row: queuePos 0 is the first place in the queue, and "(1) [3/3]"
		// shows one queued track with the cursor on row 3 of 3.
		Emulator.press('7');
		assertEquals(0, ((MediaEntry) playlist.entries.elementAt(2)).queuePos);
		assertTrue(Emulator.waitFor(() -> "(1) [3/3]".equals(list.rightText)));

		// the queued track plays next
		Emulator.press('#');
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen));
		Emulator.press('6');
		// '6' skips to the queued entry instead of the next in order, and playing it takes it off
		// the queue, leaving queuePos -1.
		assertEquals(2, playlist.index);
		assertEquals(-1, ((MediaEntry) playlist.entries.elementAt(2)).queuePos);

		Emulator.press('#');
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MediaListScreen));
		MediaListScreen again = (MediaListScreen) Emulator.current();
		Emulator.press('*');
		// "RAV" matches bravo although the case differs, leaving a single result row.
		PlayerTest.type("RAV");
		assertTrue(Emulator.waitFor(() -> Emulator.current() == again && again.state == 0 && again.itemCount == 1));
		assertEquals("bravo", again.items[0].label);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> app.playback.mediaUrl.endsWith("/bravo.wav") && app.playback.state == 5));
		// Back leaves the search results for the whole list, then the screen
		Emulator.press(Emulator.SOFT_RIGHT);
		// The first Back only leaves the search results: all three rows come back and the screen
		// stays.
		assertTrue(Emulator.waitFor(() -> again.state == 0 && again.itemCount == 3));
		Emulator.press('7');
		Emulator.hold(Emulator.SOFT_LEFT);
		// Pop-up entry 1 empties the queue, shown by every entry's queuePos returning to -1 after
		// '7' had queued one.
		PlayerTest.choose(again, 1);
		assertTrue(Emulator.waitFor(() -> again.state == 0));
		for (int i = 0; i < 3; i++) {
			assertEquals(-1, ((MediaEntry) playlist.entries.elementAt(i)).queuePos);
		}
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen));
	}

	@Test
	public void savesAndReopensPlaylists() throws Exception {
		// a .xmpl file opens its list in the player
		row(browser, "two");
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && app.playback.state == 5));
		Playlist playlist = app.playback.playlist;
		// Two entries, one per name in two.xmpl; playback starts on the first, and playlistPath
		// remembers the file that was opened.
		assertEquals(2, playlist.count);
		assertEquals("c/Music/charlie.wav", app.playback.mediaUrl);
		assertEquals("c/Music/two.xmpl", app.playlistPath);

		// Play folder, then Menu -> Save playlist
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == browser));
		Emulator.hold(Emulator.SOFT_LEFT);
		// Entry 4 replaces the two-entry list with three entries and opens the player.
		PlayerTest.choose(browser, 4);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && playlist.count == 3));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == browser));
		Emulator.hold(Emulator.SOFT_LEFT);
		// Entry 33 asks for a name; "mix" is saved as mix.xmpl in the browser's folder.
		PlayerTest.choose(browser, 33);
		PlayerTest.type("mix");
		File saved = new File(C + "Music/mix.xmpl");
		assertTrue(Emulator.waitFor(() -> saved.exists() && browser.state == 0));
		InputStream in = new FileInputStream(saved);
		byte[] bytes = new byte[(int) saved.length()];
		in.read(bytes);
		in.close();
		// The file is read back as UTF-16; the folder line comes first, then each entry's label
		// between CRLFs.
		String text = new String(bytes, "UTF-16");
		assertTrue(text, text.startsWith("#c/Music/\r\n"));
		for (int i = 0; i < 3; i++) {
			assertTrue(text, text.contains("\r\n" + ((MediaEntry) playlist.entries.elementAt(i)).label + "\r\n"));
		}

		// Enqueue a file, then the main menu's "Last playlist file used" loads the saved list again
		row(browser, "alpha");
		Emulator.press(Emulator.SOFT_LEFT);
		// Entry 22 appends the selected file to the list, taking the count from 3 to 4.
		PlayerTest.choose(browser, 22);
		assertTrue(Emulator.waitFor(() -> playlist.count == 4 && browser.state == 0));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == app.mainCanvas && app.mainCanvas.state == 0));
		// Entry 195 reloads mix.xmpl: the count goes back to 3, which drops the enqueued file, and
		// playlistPath is set again.
		PlayerTest.menuItem(app, app.language.get(195));
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && playlist.count == 3));
		assertEquals("c/Music/mix.xmpl", app.playlistPath);
	}

	private static void row(FileBrowserScreen browser, String label) {
		Emulator.press('1');
		// Up to ten DOWN presses from the row '1' selects; the assertion below fails if the label
		// was not reached.
		for (int i = 0; i < 10 && !label.equals(browser.items[browser.selected].label); i++) {
			Emulator.press(Emulator.DOWN);
		}
		assertEquals(label, browser.items[browser.selected].label);
	}
}
