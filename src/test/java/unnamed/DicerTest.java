package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valsafen.ValsaFen;

public class DicerTest {

	/** The numbers on the custom dice, as drawn. */
	private static String dice(DicerScreen dicer) {
		// Drops every line that is not only digits, so labels and soft-key texts never count as
		// dice; multiline mode makes ^ and $ match at each line, and every line shown ends in a
		// newline.
		return Emulator.shown(dicer).replaceAll("(?m)^(?!\\d+$).*\\n", "");
	}

	@Test
	public void rollsAndChangesRowsAndTheCustomCount() throws Exception {
		ValsaFen app = Emulator.start();
		Emulator.open(Emulator.mainMenu(), app.language.get(51));
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof DicerScreen));
		DicerScreen dicer = (DicerScreen) Emulator.current();
		assertTrue(Emulator.shown(dicer).contains("< Two dices >\n"));

		// down chooses the second row, right makes the dice custom: numbers 1..10, "Change" on the left
		Emulator.press(Emulator.DOWN);
		assertNull(dicer.leftText);
		Emulator.press(Emulator.RIGHT);
		assertEquals(app.language.get(71), dicer.leftText);
		assertTrue(Emulator.shown(dicer).contains("< Custom dice... (10) >\n"));
		for (String n : dice(dicer).split("\n")) {
			assertTrue(Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= 10);
		}

		// an empty or wrong count changes nothing
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.enter("", null);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.enter("xy", null);
		assertTrue(Emulator.shown(dicer).contains("(10) >\n"));
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.enter("999", null);
		assertTrue(Emulator.shown(dicer).contains("< Custom dice... (999) >\n"));

		// select rolls: the dice change, then settle when the animation ends
		String first = dice(dicer);
		Emulator.press(Emulator.SELECT);
		// A roll draws at least one changed frame before it stops.
		assertTrue(Emulator.waitFor(() -> !first.equals(dice(dicer))));
		// Settled means two looks 250 ms apart draw the same numbers.
		assertTrue(Emulator.waitFor(() -> {
			String frame = dice(dicer);
			Emulator.sleep(250);
			return frame.equals(dice(dicer));
		}));

		// on the first row 4 re-rolls and turns two dice to one and back
		String before = dice(dicer);
		Emulator.press(Emulator.UP);
		Emulator.press('4');
		assertTrue(Emulator.shown(dicer).contains("< One dice >\n"));
		// One line of digits is drawn per die.
		assertEquals(1, dice(dicer).split("\n").length);
		Emulator.press('6');
		assertEquals(2, dice(dicer).split("\n").length);
		assertTrue(!before.equals(dice(dicer)));

		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
	}
}
