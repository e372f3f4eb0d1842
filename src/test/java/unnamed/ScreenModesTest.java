package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import valsafen.ValsaFen;

/** Key lock, screen rotation and backlight modes, which BaseCanvas gives every screen. */
public class ScreenModesTest {

	@Test
	public void holdingHashLocksKeysUntilHashTwice() {
		MenuScreen menu = Emulator.mainMenu();
		String first = menu.leftText;
		// keyPhase 1 is locked, 2 is still locked after one # press, and 0 is unlocked.
		Emulator.hold('#');
		assertEquals(1, menu.keyPhase);

		// a locked key only shows the message while it is down, and moves nothing
		menu.keyPressed(Emulator.RIGHT);
		// keyPhase stays above 9 while the lock message shows; the release brings it back to 1.
		assertTrue(menu.keyPhase > 9);
		menu.keyReleased(Emulator.RIGHT);
		assertEquals(1, menu.keyPhase);
		assertEquals(first, menu.leftText);

		Emulator.press('#');
		assertEquals(2, menu.keyPhase);
		Emulator.press('#');
		assertEquals(0, menu.keyPhase);
		Emulator.press(Emulator.RIGHT);
		assertTrue(!first.equals(menu.leftText));
		// Puts the highlight back where it started.
		Emulator.press(Emulator.LEFT);
	}

	@Test
	public void nineRotatesTheMainMenuAndBack() {
		ValsaFen app = Emulator.start();
		MenuScreen menu = Emulator.mainMenu();
		String first = menu.leftText;
		Emulator.press('9');
		// Rotation turns the 240 x 320 screen to 320 x 240. The rotated mode keeps a refresher
		// frame, which turning back drops. The highlighted item survives both turns.
		assertEquals(320, menu.screenWidth());
		assertEquals(240, menu.screenHeight());
		assertNotNull(app.refresher.frame);
		assertEquals(first, menu.leftText);
		Emulator.press('9');
		assertEquals(240, menu.screenWidth());
		assertNull(app.refresher.frame);
		assertEquals(first, menu.leftText);
	}

	@Test
	public void backlightKeyCyclesThreeSubModes() {
		ValsaFen app = Emulator.start();
		Emulator.mainMenu();
		// device key slot 8 is the emulator's clear key (-8)
		Emulator.press(-8);
		assertEquals(1, app.refresher.subMode);
		Emulator.press(-8);
		assertEquals(2, app.refresher.subMode);
		Emulator.press(-8);
		assertEquals(0, app.refresher.subMode);

		// a platform's light=2 queues the Nokia backlight lock in sub-mode 1; light=1 drops it
		app.refresher.setState((byte) 2);
		// From sub-mode 0, one press reaches sub-mode 1, where the lock is the only queued task.
		Emulator.press(-8);
		Vector tasks = (Vector) Emulator.field(app.refresher, "tasks");
		assertEquals(1, tasks.size());
		app.refresher.setState((byte) 1);
		// Setting 1 empties the queue at once, with no key press.
		assertEquals(0, tasks.size());
		Emulator.press(-8);
		// Two more presses come round to 0, where the test began.
		Emulator.press(-8);
		assertEquals(0, app.refresher.subMode);
	}
}
