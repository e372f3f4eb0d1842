package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import valsafen.ValsaFen;

public class StartTest {

	@Test
	public void firstStartPicksPlatformThenShowsMainMenu() {
		ValsaFen app = Emulator.start();
		// With no platform saved, the first start opens the options screen; 5 takes the pick.
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof OptionsScreen));

		Emulator.press(Canvas.KEY_NUM5);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
		MenuScreen menu = (MenuScreen) Emulator.current();
		assertEquals("MicroEmulator", app.keyMap.getPlatform());
		String first = menu.leftText;
		assertEquals(app.language.get(69), menu.rightText);

		// the arrow keys move the highlight: the left soft key names the item
		Emulator.press(Emulator.RIGHT);
		assertNotEquals(first, menu.leftText);
		Emulator.press(Emulator.LEFT);
		assertEquals(first, menu.leftText);

		// the pick was saved: a new start loads it back
		app.keyMap.setPlatform(null);
		new SettingsStore(app).loadSettings();
		assertEquals("MicroEmulator", app.keyMap.getPlatform());
	}
}
