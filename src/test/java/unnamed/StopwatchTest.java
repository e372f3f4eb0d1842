/*
 * Drives the app through the emulator from the main menu into the stopwatch screen and checks its
 * shown text after each key: start, lap, pause, resume, split, more laps than listed and two
 * resets, then help and back out. Where the clock must first move, waitFor polls the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valsafen.ValsaFen;

public class StopwatchTest {

	@Test
	public void timesLapsSplitsResetsFromTheMainMenu() {
		ValsaFen app = Emulator.start();
		// Picks the main-menu item whose label is language entry 50.
		Emulator.open(Emulator.mainMenu(), app.language.get(50));
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof StopwatchScreen));
		StopwatchScreen watch = (StopwatchScreen) Emulator.current();
		assertTrue(Emulator.shown(watch).contains("0:0:0.0\n"));

		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> !Emulator.shown(watch).startsWith("Stopper\n0:0:0.0")));
		Emulator.sleep(500);
		Emulator.press('1');
		assertTrue(Emulator.shown(watch).contains("1) 0:0:"));
		Emulator.press(Emulator.SELECT);
		String paused = Emulator.shown(watch);
		// While paused, the text must not change over 200 ms.
		Emulator.sleep(200);
		assertEquals(paused, Emulator.shown(watch));

		// after a pause and a restart a split still counts again from zero
		Emulator.press(Emulator.SELECT);
		Emulator.press('3');
		String split = Emulator.shown(watch);
		// (?s) lets .* span the lap lines; the split must show under 0.4 s.
		assertTrue(split, split.matches("(?s)Stopper\n0:0:0\\.[0-3]\n.*"));
		assertTrue(split.contains("\n2) 0:0:"));

		// the first reset keeps the laps, the second clears them; only the ten newest are listed
		assertTrue(Emulator.waitFor(() -> !Emulator.shown(watch).startsWith("Stopper\n0:0:0.0")));
		// Eleven laps, one more than listed, so a "11) " line would show if the cap failed.
		for (int i = 0; i < 11; i++) {
			Emulator.press('1');
		}
		assertTrue(Emulator.shown(watch).contains("10) ") && !Emulator.shown(watch).contains("11) "));
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue(Emulator.shown(watch).startsWith("Stopper\n0:0:0.0\n1) "));
		Emulator.press(Emulator.SOFT_LEFT);
		assertFalse(Emulator.shown(watch).contains("1) "));

		// A hold, not a press, of the left soft key opens help.
		Emulator.hold(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == watch));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
	}
}
