/*
 * Opens the Sleeper screen and checks its alarm and its sleep timer, following the screen's
 * private fields by reflection. The alarm test sets times through the form the menu key opens,
 * then lets the alarm ring, loop, vibrate and stop on a key. The timer test writes a one-minute
 * WAV file and a playlist, starts playback itself, and shortens the countdown so that the timer
 * stops the player. Each test restarts the program through mainMenu and leaves a Sleeper screen
 * that is still shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import valsafen.ValsaFen;

public class SleeperTest {

	private static final File C = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

	/**
	 * Set by mainMenu at the start of each test.
	 */
	private ValsaFen app;

	private MenuScreen mainMenu() {
		app = Emulator.start();
		if (Emulator.current() instanceof SleeperScreen) {
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		return Emulator.mainMenu();
	}

	/** Main menu -> Sleeper. */
	private SleeperScreen openSleeper() {
		MenuScreen menu = mainMenu();
		// right wraps within a row of the grid: four steps, then the next row
		for (int i = 1; i < 30 && !app.language.get(49).equals(menu.leftText); i++) {
			Emulator.press(i % 5 == 0 ? Emulator.DOWN : Emulator.RIGHT);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof SleeperScreen));
		return (SleeperScreen) Emulator.current();
	}

	private static void setField(Object object, String name, Object value) throws Exception {
		// Looks only at fields declared in the object's own class, not inherited ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	@Test
	public void alarmRingsLoopsAndStopsOnTheKey() throws Exception {
		SleeperScreen screen = openSleeper();
		// the clock ticks
		String shown = Emulator.field(screen, "now").toString();
		assertTrue(Emulator.waitFor(() -> !shown.equals(Emulator.field(screen, "now").toString())));

		// stay clear of a minute's end: the alarm is set to the current minute
		int second = Calendar.getInstance().get(Calendar.SECOND);
		// From second 53 onwards it sleeps into the next minute: at 55 it sleeps 6 s, to second 1,
		// so the minute stays fixed while the form is filled in.
		if (second >= 53) {
			Thread.sleep((61 - second) * 1000L);
		}
		// the menu key opens the alarm form: time, sound file (empty: the built-in sound), vibration
		Emulator.hold(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof Form));
		Form form = (Form) Emulator.current();
		// set a minute ahead it waits for that minute
		Calendar ahead = Calendar.getInstance();
		ahead.add(Calendar.MINUTE, 1);
		((DateField) form.get(0)).setDate(ahead.getTime());
		Command set = (Command) Emulator.field(screen, "okCommand");
		// okCommand is read from the screen, and commandAction is called directly, as if OK were
		// pressed.
		screen.commandAction(set, form);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == screen));
		String[] alarm = (String[]) Emulator.field(screen, "alarmTime");
		// alarmTime holds the hour and the minute as strings.
		assertEquals(ahead.get(Calendar.HOUR_OF_DAY), Integer.parseInt(alarm[0]));
		assertEquals(ahead.get(Calendar.MINUTE), Integer.parseInt(alarm[1]));
		Thread.sleep(1200);
		// After more than a second, the alarm set for the next minute still has not rung; label 91
		// is shown only while it rings.
		assertNotEquals(app.language.get(91), screen.leftText);
		// with an alarm set the menu key clears it, then opens the form again
		Emulator.hold(Emulator.SOFT_LEFT);
		assertNull(Emulator.field(screen, "alarmTime"));
		Emulator.hold(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof Form));
		form = (Form) Emulator.current();
		((DateField) form.get(0)).setDate(new Date());
		((TextField) form.get(1)).setString("");
		((ChoiceGroup) form.get(2)).setSelectedFlags(new boolean[] { true });
		// the platform's Nokia vibra records what it is asked for
		app.refresher.nokiaVibra = new NokiaVibra();
		// vibraCalls is counted before the alarm, so a later, larger value proves the alarm
		// vibrated.
		int vibrations = DeviceControl.vibraCalls;
		screen.commandAction(set, form);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == screen));

		assertTrue(Emulator.waitFor(() -> Emulator.field(screen, "player") != null && ((Player) Emulator.field(screen, "player")).getState() == Player.STARTED));
		assertEquals(app.language.get(91), screen.leftText);
		Player player = (Player) Emulator.field(screen, "player");
		assertEquals("audio/mpeg", player.getContentType());
		// /res/alarm.mp3 lasts about a second: it starts again at its end, the screen flashes
		assertTrue(player.getDuration() < 1500000);
		boolean flash = (Boolean) Emulator.field(screen, "flashPhase");
		// flash is copied to a local first because the lambda needs an effectively final value;
		// waiting for flashPhase to differ shows that the screen flashes.
		assertTrue(Emulator.waitFor(() -> flash != (Boolean) Emulator.field(screen, "flashPhase")));
		Thread.sleep(1600);
		assertEquals(Player.STARTED, player.getState());
		assertTrue(DeviceControl.vibraCalls > vibrations);
		app.refresher.nokiaVibra = null;

		Emulator.press(Emulator.SOFT_LEFT);
		assertNull(screen.leftText);
		// The key closes the player, clears the field, resets flashPhase and blanks the left soft
		// key.
		assertEquals(Player.CLOSED, player.getState());
		assertNull(Emulator.field(screen, "player"));
		assertEquals(Boolean.FALSE, Emulator.field(screen, "flashPhase"));
	}

	@Test
	public void sleepTimerStopsPlayback() throws Exception {
		File music = new File(C, "Music");
		music.mkdirs();
		// one minute of 8 kHz 8-bit mono silence
		int bytes = 60 * 8000;
		OutputStream out = new FileOutputStream(new File(music, "long.wav"));
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		// The RIFF size counts everything after it: 4 bytes for WAVE, 24 for the fmt chunk, 8 for
		// the data header, then the data.
		le(out, 36 + bytes);
		// fmt chunk of 16 bytes, format 1 (PCM), 1 channel.
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0 });
		// Sample rate 8000, then byte rate 8000, since each sample is one byte.
		le(out, 8000);
		le(out, 8000);
		// Block align 1, 8 bits per sample, then the data chunk header.
		out.write(new byte[] { 1, 0, 8, 0, 'd', 'a', 't', 'a' });
		le(out, bytes);
		out.write(new byte[bytes]);
		out.close();
		out = new FileOutputStream(new File(music, "sleep.xmpl"));
		out.write("#c/Music/\r\nlong.wav\r\n".getBytes("UTF-8"));
		out.close();

		mainMenu();
		// a playlist is loaded and its track plays
		app.playback = new MediaController(app);
		app.playback.playlist.loadList("c/Music/sleep.xmpl");
		assertEquals(1, app.playback.playlist.count);
		// Playback is built and started directly, not through the screens; the returned player is
		// checked to be STARTED.
		app.playback.load(app.mainCanvas, true, false);
		Player player = app.playback.player;
		assertNotNull(player);
		assertEquals(Player.STARTED, player.getState());

		SleeperScreen screen = openSleeper();
		assertEquals(app.language.get(86), screen.leftText);
		Emulator.press(Emulator.SOFT_LEFT);
		// SOFT_LEFT starts a 300 s, five-minute countdown.
		assertEquals(Integer.valueOf(300), Emulator.field(screen, "countdownSeconds"));
		// the last second of the five minutes
		setField(screen, "countdownSeconds", Integer.valueOf(2));
		assertTrue(Emulator.waitFor(() -> screen.leftText == null));
		assertEquals(Player.CLOSED, player.getState());
		assertEquals(0, app.playback.state);
		assertEquals(Integer.valueOf(0), Emulator.field(screen, "countdownSeconds"));
	}

	private static void le(OutputStream out, int value) throws Exception {
		// Little-endian, low byte first: 8000 (0x1F40) is written as 0x40, 0x1F, 0, 0.
		out.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
	}
}
