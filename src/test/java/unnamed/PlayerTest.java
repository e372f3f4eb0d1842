package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


import org.junit.Test;

import valsafen.ValsaFen;

public class PlayerTest {

	/**
	 * The emulated c drive on disk; PlaylistTest uses it too.
	 */
	static final String C = System.getProperty("user.home") + "/.microemulator/filesystem/c/";

	@Test
	public void playsFromTheAudioBrowserAndAdvancesAtTheEnd() throws Exception {
		// 2500 ms shows as 00:02, and the track ends by itself within seconds.
		wav("Music/a.wav", 2500, "First song");
		wav("Music/b.wav", 2500, null);
		write("Music/Bad/junk.wav", "not a wave file");
		ValsaFen app = mainMenu();
		// MicroEmulator has no backlight control: startApp leaves backlightPending set for good
		Emulator.onEventThread(app::startApp);
		FileBrowserScreen browser = audioFolder(app);

		// rows: the Bad folder, then the two files; "Play tree" puts Bad/junk.wav first in the list
		Emulator.press(Emulator.DOWN);
		String first = browser.items[browser.selected].label;
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && app.playback.state == 5));
		MediaController player = app.playback;
		// "Play tree" lists Bad/junk.wav, then the two files, so the chosen file is index 1.
		assertEquals(3, player.playlist.count);
		assertEquals(1, player.playlist.index);
		assertEquals("c/Music/" + first + ".wav", player.mediaUrl);
		assertEquals("00:02", player.durationText);
		// Only a.wav has an INAM title; b.wav shows its file name.
		assertEquals(first.equals("a") ? "First song" : first, title(player));
		// the clock ticks, and at the end the next track starts by itself
		assertTrue(Emulator.waitFor(() -> player.positionSeconds == 1));
		// At the end of the 2.5 s track the player starts index 2 by itself.
		assertTrue(Emulator.waitFor(() -> player.playlist.index == 2 && player.state == 5));
		assertEquals(first.equals("a") ? "b" : "First song", title(player));

		// 2 toggles between state 4 and state 5 (playing).
		Emulator.press('2');
		assertEquals(4, player.state);
		Emulator.press('2');
		assertEquals(5, player.state);
		Emulator.press('*');
		int volume = app.volume;
		// After *, 7 raises the volume by 10.
		Emulator.press('7');
		assertEquals(volume + 10, app.volume);
		// 4 goes back one track and keeps playing.
		Emulator.press('4');
		assertEquals(1, player.playlist.index);
		assertEquals(5, player.state);

		// a file the player cannot read leaves it stopped on that track
		Emulator.press('4');
		assertEquals(0, player.playlist.index);
		assertEquals("c/Music/Bad/junk.wav", player.mediaUrl);
		assertEquals(0, player.state);
		assertTrue(Emulator.current() instanceof PlayerScreen);

		// # in the player's Help resumes the player, whose Back still leads to the browser
		Emulator.hold(Emulator.SOFT_LEFT);
		choose((BaseCanvas) Emulator.current(), 2);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
		Emulator.press('#');
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == browser));

		// Mixed plays a new track of the phone's though the card (e/) cannot be listed
		wav("Music/c.wav", 2500, null);
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == app.mainCanvas && app.mainCanvas.state == 0));
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> app.mainCanvas.state == 0));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == app.fileBrowser && app.fileBrowser.state == 0));
		// At most four steps down to the row labelled c.
		for (int i = 0; i < 4 && !"c".equals(app.fileBrowser.items[app.fileBrowser.selected].label); i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof PlayerScreen && player.state == 5));
		assertEquals("c/Music/c.wav", player.mediaUrl);
	}

	/** Starts the program and picks the platform on the first-start picker. */
	static ValsaFen mainMenu() {
		ValsaFen app = Emulator.start();
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof OptionsScreen));
		// The first start shows the platform picker; 5 picks an entry from it.
		Emulator.press('5');
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen && app.mainCanvas.state == 0));
		return app;
	}

	/** Main menu -> the item with this label (right wraps within a row, down goes to the next). */
	static void menuItem(ValsaFen app, String label) {
		for (int i = 0; i < 20 && !label.equals(app.mainCanvas.leftText); i++) {
			// Three rights visit the rest of a four-wide row with wrapping, then down moves to the
			// next row; 20 presses cover the grid.
			Emulator.press(i % 4 == 3 ? Emulator.DOWN : Emulator.RIGHT);
		}
		assertEquals(label, app.mainCanvas.leftText);
		Emulator.press(Emulator.SELECT);
	}

	/** Main menu -> Audio -> Phone's Memory: the browser in c/Music. */
	static FileBrowserScreen audioFolder(ValsaFen app) {
		menuItem(app, app.language.get(45));
		assertTrue(Emulator.waitFor(() -> app.mainCanvas.state == 0));
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof FileBrowserScreen));
		return (FileBrowserScreen) Emulator.current();
	}

	/** Picks the pop-up menu entry with this id. */
	static void choose(BaseCanvas screen, int id) {
		assertNotNull(screen.menuItems);
		// menuItems[0].index is the cursor, other entries hold ids; the loop is capped at the
		// menu's length.
		for (int i = 0; i < screen.menuItems.length && screen.menuItems[screen.menuItems[0].index].index != id; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
	}

	/** Types text into the form that is shown and presses OK. */
	static void type(String text) throws Exception {
		Emulator.enter(text, null);
	}

	/** The title line the player screen shows. */
	static String title(MediaController player) throws Exception {
		// The title is read from the shown screen only.
		assertSame(player.screen, Emulator.current());
		return (String) Emulator.field(player.screen.labels[0], "text");
	}

	static void write(String path, String text) throws IOException {
		File file = new File(C + path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// ISO-8859-1 maps each char 0-255 to one byte, so wav's binary data survives the pass
		// through a String.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	/** A WAV of silence, 8 kHz 8 bit mono, lasting ms; a title goes into a LIST INFO chunk. */
	static void wav(String path, int ms, String title) throws IOException {
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		// PCM format 1, one channel, 8000 Hz (0x1f40), 8000 bytes a second, block align 1, 8 bits
		// per sample.
		chunk(chunks, "fmt ", new byte[] { 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0 });
		if (title != null) {
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			info.write("INFO".getBytes("ISO-8859-1"));
			// The title is stored with a closing NUL.
			chunk(info, "INAM", (title + "\0").getBytes("ISO-8859-1"));
			chunk(chunks, "LIST", info.toByteArray());
		}
		// 8000 bytes a second is 8 a millisecond: 2500 ms gives 20000 bytes.
		byte[] samples = new byte[ms * 8];
		// 0x80 is the zero level of 8-bit unsigned PCM, so the samples are silence.
		java.util.Arrays.fill(samples, (byte) 0x80);
		chunk(chunks, "data", samples);
		ByteArrayOutputStream riff = new ByteArrayOutputStream();
		riff.write("WAVE".getBytes("ISO-8859-1"));
		riff.write(chunks.toByteArray());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		chunk(file, "RIFF", riff.toByteArray());
		write(path, new String(file.toByteArray(), "ISO-8859-1"));
	}

	private static void chunk(ByteArrayOutputStream out, String id, byte[] body) throws IOException {
		out.write(id.getBytes("ISO-8859-1"));
		for (int i = 0; i < 4; i++) {
			// The size goes little-endian; write keeps the low 8 bits of each shift.
			out.write(body.length >> 8 * i);
		}
		out.write(body);
		// RIFF chunks are padded to an even length; the pad byte is not counted in the size.
		if (body.length % 2 == 1) {
			out.write(0);
		}
	}
}
