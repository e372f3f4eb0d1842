package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import valsafen.ValsaFen;

/** Also holds the helpers DicerTest and ScorerTest use. */
public class StopwatchTest {

	/** The strings the screen draws, one a line. */
	static String shown(AppContext screen) {
		final StringBuffer text = new StringBuffer();
		screen.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}

			// the other calls the screens make draw nothing here
			public void setColor(int rgb) {
			}

			public void setFont(Font font) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
			}

			public void fillArc(int x, int y, int w, int h, int start, int arc) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}
		});
		return text.toString();
	}

	/** Types text into the dialog the screen opens and confirms it with its OK command. */
	static void enter(String text, CommandListener listener) throws Exception {
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof TextBox));
		TextBox box = (TextBox) Emulator.current();
		if (listener == null) {
			listener = (CommandListener) box;
		}
		box.setString(text);
		Field ok = listener.getClass().getDeclaredField("okCommand");
		ok.setAccessible(true);
		listener.commandAction((Command) ok.get(listener), box);
		assertTrue(Emulator.waitFor(() -> Emulator.current() != box));
	}

	/** Walks the main menu grid until the left soft key names the item, then selects it. */
	static void open(MenuScreen menu, String label) {
		for (int i = 0; i < 30 && !label.equals(menu.leftText); i++) {
			Emulator.press(i % 5 == 4 ? Emulator.DOWN : Emulator.RIGHT);
		}
		Emulator.press(Emulator.SELECT);
	}

	@Test
	public void timesLapsSplitsResetsFromTheMainMenu() {
		ValsaFen app = Emulator.start();
		open(Emulator.mainMenu(), app.language.get(50));
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof StopwatchScreen));
		StopwatchScreen watch = (StopwatchScreen) Emulator.current();
		assertTrue(shown(watch).contains("0:0:0.0\n"));

		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> !shown(watch).startsWith("Stopper\n0:0:0.0")));
		Emulator.sleep(500);
		Emulator.press('1');
		assertTrue(shown(watch).contains("1) 0:0:"));
		Emulator.press(Emulator.SELECT);
		String paused = shown(watch);
		Emulator.sleep(200);
		assertEquals(paused, shown(watch));

		// after a pause and a restart a split still counts again from zero
		Emulator.press(Emulator.SELECT);
		Emulator.press('3');
		String split = shown(watch);
		assertTrue(split, split.matches("(?s)Stopper\n0:0:0\\.[0-3]\n.*"));
		assertTrue(split.contains("\n2) 0:0:"));

		// the first reset keeps the laps, the second clears them; only the ten newest are listed
		assertTrue(Emulator.waitFor(() -> !shown(watch).startsWith("Stopper\n0:0:0.0")));
		for (int i = 0; i < 11; i++) {
			Emulator.press('1');
		}
		assertTrue(shown(watch).contains("10) ") && !shown(watch).contains("11) "));
		Emulator.press(Emulator.SOFT_LEFT);
		assertTrue(shown(watch).startsWith("Stopper\n0:0:0.0\n1) "));
		Emulator.press(Emulator.SOFT_LEFT);
		assertFalse(shown(watch).contains("1) "));

		Emulator.hold(Emulator.SOFT_LEFT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == watch));
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof MenuScreen));
	}
}
