/*
 * Writes a long text file into c/Texts, opens it from the Files browser with "Open with reader",
 * and checks how the reader wraps, scrolls and returns to the browser. Private state of HelpScreen
 * (the lines array, topLine and visibleRows()) is read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import valsafen.ValsaFen;

public class ReaderTest {

	@Test
	public void openWithReaderWrapsScrollsToEndAndGoesBackToTheSameRow() throws Exception {
		File dir = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/Texts");
		dir.mkdirs();
		// one word of 70 characters, wider than the screen, with no break in it
		String word = "Unbreakable0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvw";
		StringBuffer text = new StringBuffer(word).append("\r\n");
		for (int i = 1; i <= 40; i++) {
			text.append("Line ").append(i).append(" of a text long enough to wrap on the phone screen, end").append(i).append("\r\n");
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "long.txt"));
		out.write(text.toString().getBytes("ISO-8859-1"));
		out.close();
		// An empty second file, so long.txt has to be looked for among the folder's rows.
		new FileOutputStream(new File(dir, "other.txt")).close();

		MenuScreen menu = Emulator.mainMenu();
		ValsaFen app = Emulator.start();
		// Files is the fourth item, then Phone's Memory, then the folder
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.RIGHT);
		}
		assertEquals(app.language.get(47), menu.leftText);
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> menu.state == 0 && app.language.get(2).equals(menu.leftText)));
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof FileBrowserScreen));
		FileBrowserScreen browser = (FileBrowserScreen) Emulator.current();
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> browser.state == 0 && browser.itemCount == 3));
		for (int i = 0; i < 2 && !"long.txt".equals(browser.items[browser.selected].label); i++) {
			Emulator.press(Emulator.DOWN);
		}
		// Remembered so that after Back the browser can be checked to be on the same row.
		int row = browser.selectedIndex;
		assertEquals("long.txt", browser.items[browser.selected].label);

		// Actions -> "Open with reader"
		Emulator.press(Emulator.SOFT_LEFT);
		// menuItems[0].index is used as the selected position, and the index of the entry there is
		// its id; 32 is "Open with reader".
		while (browser.menuItems[browser.menuItems[0].index].index != 32) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
		HelpScreen reader = (HelpScreen) Emulator.current();
		assertEquals(app.language.get(170), reader.title);

		// every line fits the screen and together they hold the whole text
		String[] lines = (String[]) Emulator.field(reader, "lines");
		// MIDP constants: face 64 is proportional, style 0 is plain, size 8 is small; each line
		// must fit the width less 14 pixels.
		Font font = Font.getFont(64, 0, 8);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) <= reader.getWidth() - 14);
			joined.append(lines[i]);
		}
		// All whitespace is removed on both sides, because wrapping may drop spaces and line
		// breaks at the points where it splits.
		assertEquals(text.toString().replaceAll("\\s", ""), joined.toString().replaceAll("\\s", ""));
		// The unbreakable word fills the first line and ends on the second, with nothing else
		// joined to it.
		assertEquals(word, lines[0] + lines[1]);
		int rows = ((Integer) call(reader, "visibleRows")).intValue();
		// More than two screens of lines, so paging down has several pages to cover.
		assertTrue(lines.length > 2 * rows);

		// 6 pages down to the end: the last line shows and 8 moves no further
		for (int i = 0; i < lines.length; i++) {
			// lines.length presses of 6 are more than enough to reach the end, whatever the page
			// size.
			Emulator.press(Canvas.KEY_NUM6);
		}
		int top = ((Integer) Emulator.field(reader, "topLine")).intValue();
		// Scrolling stops once the last line is on the bottom row: with 60 lines and 20 rows,
		// topLine is 40.
		assertEquals(lines.length - rows, top);
		assertTrue(lines[lines.length - 1].endsWith("end40"));
		Emulator.press(Canvas.KEY_NUM8);
		assertEquals(top, ((Integer) Emulator.field(reader, "topLine")).intValue());
		Emulator.press(Canvas.KEY_NUM2);
		// 8 moves no further at the end, while 2 still moves one line up.
		assertEquals(top - 1, ((Integer) Emulator.field(reader, "topLine")).intValue());

		// Back: the browser again, on the same row
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == browser));
		assertEquals(row, browser.selectedIndex);
		assertEquals("long.txt", browser.items[browser.selected].label);
	}

	private static Object call(Object target, String name) throws Exception {
		// getDeclaredMethod finds only methods declared in HelpScreen itself that take no
		// arguments.
		Method m = HelpScreen.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(target);
	}
}
