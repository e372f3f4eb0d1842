package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.media.Player;


import org.junit.Test;

import valsafen.ValsaFen;

public class RecorderTest {

	private static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

	private ValsaFen app;

	/** Main menu -> Recorder, then the records folder row's path dialog set to folder. */
	private RecordScreen openRecorder(String folder) throws Exception {
		app = Emulator.start();
		// Up to two Back presses leave a recorder screen still shown from an earlier test.
		for (int i = 0; i < 2 && Emulator.current() instanceof RecordScreen; i++) {
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		MenuScreen menu = Emulator.mainMenu();
		// right wraps within a row of the grid: four steps, then the next row
		for (int i = 1; i < 30 && !app.language.get(48).equals(menu.leftText); i++) {
			// i starts at 1, so four rights come before each down; at most 29 presses.
			Emulator.press(i % 5 == 0 ? Emulator.DOWN : Emulator.RIGHT);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof RecordScreen));
		RecordScreen screen = (RecordScreen) Emulator.current();

		// SELECT on the records folder row opens its path dialog.
		Emulator.press(Emulator.SELECT);
		Emulator.enter(folder, null);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == screen));
		assertEquals(folder, app.recordPath);
		return screen;
	}

	/** The one file the recorder wrote in folder. */
	private static File recording(String folder) {
		File[] files = new File(C, folder).listFiles();
		// Exactly one file, so each test records into its own folder.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void recordsPlaysBackAndDeletes() throws Exception {
		new File(C, "Records").mkdirs();
		RecordScreen screen = openRecorder("c/Records/");
		Emulator.press(Emulator.SOFT_LEFT);
		// Message 100 and left label 113 while recording.
		assertEquals(app.language.get(100), Emulator.field(screen, "message"));
		assertEquals(app.language.get(113), screen.leftText);
		// the elapsed time counts while recording
		assertTrue(Emulator.waitFor(() -> ((Integer) Emulator.field(screen, "elapsed")) >= 1));
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(app.language.get(114), screen.leftText);
		// the capture player lets the audio device go once the recording is written
		assertEquals(Player.CLOSED, ((Player) Emulator.field(screen, "player")).getState());
		File file = recording("Records");
		// the stand-in writes 8000 bytes of silence a second after a 44-byte header
		assertTrue(file.length() >= 44 + 8000);

		// Play, then back to Play when the recording has played to its end
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(app.language.get(107), Emulator.field(screen, "message"));
		assertEquals(app.language.get(113), screen.leftText);
		assertTrue(Emulator.waitFor(() -> app.language.get(114).equals(screen.leftText)));
		assertFalse((Boolean) Emulator.field(screen, "error"));

		// the menu key asks, the left soft key deletes
		Emulator.hold(Emulator.SOFT_LEFT);
		assertEquals(app.language.get(37), Emulator.field(screen, "message"));
		assertTrue(file.exists());
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(app.language.get(111), Emulator.field(screen, "message"));
		assertFalse(file.exists());
		assertEquals(app.language.get(112), screen.leftText);
	}

	@Test
	public void timeLimitStopsTheRecording() throws Exception {
		File folder = new File(C, "Limit");
		folder.mkdirs();
		RecordScreen screen = openRecorder("c/Limit/");
		// time limit row: one step right is 30 s
		Emulator.press(Emulator.DOWN);
		// One step right on the time limit row is step 1, 30 s.
		Emulator.press(Emulator.RIGHT);
		screen.serviceRepaints();
		assertEquals(1, app.recordLengthStep);
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(Integer.valueOf(30), Emulator.field(screen, "maxDuration"));
		// skip the first 29 seconds: the next tick reaches the limit
		Field elapsed = RecordScreen.class.getDeclaredField("elapsed");
		elapsed.setAccessible(true);
		// The field is private; at 29 the next tick reaches the 30 s limit.
		elapsed.setInt(screen, 29);
		// the recording is written once the limit stops it
		assertTrue(Emulator.waitFor(() -> folder.list().length == 1 && folder.listFiles()[0].length() > 44 && app.language.get(114).equals(screen.leftText)));
		assertEquals(app.language.get(99), Emulator.field(screen, "message"));
		assertEquals(Integer.valueOf(30), Emulator.field(screen, "elapsed"));
	}

	@Test
	public void badFolderShowsInvalidPath() throws Exception {
		RecordScreen screen = openRecorder("c/NoSuchFolder/");
		Emulator.press(Emulator.SOFT_LEFT);
		assertEquals(app.language.get(101), Emulator.field(screen, "message"));
		assertTrue((Boolean) Emulator.field(screen, "error"));
		assertEquals(app.language.get(112), screen.leftText);
		// A missing folder is reported, not created.
		assertFalse(new File(C, "NoSuchFolder").exists());
	}
}
