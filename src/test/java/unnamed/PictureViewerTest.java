/*
 * Opens generated pictures from Pictures/pv in the image viewer and checks its fields, read
 * through Emulator.field, after key presses. openFolder writes the files and walks the menus once.
 * Every test then shares app and the browser kept in list, and open() returns from the viewer to
 * list before it picks the next file. Entries are found by name in app.fileList, so cursor moves
 * follow the list's real order rather than fixed positions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valsafen.ValsaFen;

/** Pictures -> Phone's Memory -> pv -> a picture, in ImageViewer. */
public class PictureViewerTest {

	private static ValsaFen app;
	/**
	 * The Phone's Memory browser, left in pv by openFolder. open() and moveTo() move its cursor.
	 */
	private static FileBrowserScreen list;

	@BeforeClass
	public static void openFolder() throws IOException {
		File dir = new File(System.getProperty("user.home") + "/.microemulator/filesystem/c/Pictures/pv");
		new File(dir, "sub").mkdirs();
		// Three readable pictures in three formats, followed by files made to fail: empty, wrong
		// content, 450001 zero bytes, and one made unreadable.
		picture(dir, "land.png", "png", 200, 150);
		picture(dir, "tall.jpg", "jpeg", 120, 300);
		picture(dir, "wide.gif", "gif", 400, 300);
		// notes.txt is not listed, so the folder shows 9 rows: "..", sub and the seven picture
		// names.
		write(new File(dir, "notes.txt"), "not listed here".getBytes());
		write(new File(dir, "empty.png"), new byte[0]);
		write(new File(dir, "fake.jpg"), "this is no picture".getBytes());
		write(new File(dir, "huge.jpg"), new byte[450001]);
		picture(dir, "locked.png", "png", 100, 100);
		// Made unreadable for every user. The error test checks canRead before it relies on this.
		new File(dir, "locked.png").setReadable(false, false);

		Emulator.mainMenu();
		app = Emulator.start();
		Emulator.press(Emulator.SELECT); // Pictures
		Emulator.waitFor(() -> app.mainCanvas.state == 0);
		Emulator.press(Emulator.SELECT); // Phone's Memory
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof FileBrowserScreen));
		list = (FileBrowserScreen) Emulator.current();
		// Folder names in the list end with a slash, so pv is found as "pv/".
		moveTo("pv/");
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> list.state == 0 && list.itemCount == 9));
	}

	@Before
	public void backToList() {
		// Returns to list if the last test ended in the viewer.
		if (Emulator.current() instanceof ImageViewer) {
			Emulator.press(Emulator.SOFT_RIGHT);
			assertTrue(Emulator.waitFor(() -> Emulator.current() == list));
		}
	}

	@Test
	public void opensEachTypeWithItsHeaderSize() throws Exception {
		ImageViewer viewer = open("land.png");
		// origWidth and origHeight keep the size from the file's header, whatever the view scale.
		assertEquals(200, Emulator.field(viewer, "origWidth"));
		assertEquals(150, Emulator.field(viewer, "origHeight"));
		assertEquals(200, ((Image) Emulator.field(viewer, "image")).getWidth());
		open("tall.jpg");
		assertEquals(120, Emulator.field(viewer, "origWidth"));
		assertEquals(300, Emulator.field(viewer, "origHeight"));
		assertEquals(93, Emulator.field(viewer, "zoomPercent"));
		open("wide.gif");
		assertEquals(400, Emulator.field(viewer, "origWidth"));
		assertEquals(300, Emulator.field(viewer, "origHeight"));

		// 0 shows the info overlay and hides it again
		Emulator.press('0');
		assertEquals(true, Emulator.field(viewer, "showOverlay"));
		Emulator.press('0');
		assertEquals(false, Emulator.field(viewer, "showOverlay"));
	}

	@Test
	public void zoomRotatePanFitAndCustomScale() throws Exception {
		ImageViewer viewer = open("tall.jpg"); // 120x300, long side 300
		// Key 7 zooms in to 320, then 480, and stays at 480.
		int[] heights = { 320, 480, 480 };
		for (int i = 0; i < heights.length; i++) {
			Emulator.press('7');
			assertEquals(heights[i], Emulator.field(viewer, "viewHeight"));
		}
		// Key * steps down through 320, 299, 240 and 208 to 176, and stops there.
		heights = new int[] { 320, 299, 240, 208, 176, 176 };
		for (int i = 0; i < heights.length; i++) {
			Emulator.press('*');
			assertEquals(heights[i], Emulator.field(viewer, "viewHeight"));
		}
		// The width keeps the 120:300 ratio: 176 * 120 / 300 = 70.4, kept as 70.
		assertEquals(70, Emulator.field(viewer, "viewWidth"));

		// 3 turns clockwise (Sprite transforms 0, 5, 3, 6), 1 back
		Emulator.press('3');
		assertEquals(5, Emulator.field(viewer, "rotation"));
		Emulator.press('3');
		assertEquals(3, Emulator.field(viewer, "rotation"));
		// Key 1 walks the same cycle backwards: from 3 to 5, then to 0, then wraps to 6.
		Emulator.press('1');
		Emulator.press('1');
		Emulator.press('1');
		assertEquals(6, Emulator.field(viewer, "rotation"));

		// the left soft key fits the picture into 240x320 upright; 2 pans, 5 centres again
		Emulator.press(Emulator.SOFT_LEFT);
		// Fitting also resets rotation to 0.
		assertEquals(0, Emulator.field(viewer, "rotation"));
		assertEquals(317, Emulator.field(viewer, "viewHeight"));
		Emulator.press('2');
		assertTrue((Integer) Emulator.field(viewer, "panY") > 0);
		Emulator.press('5');
		assertEquals(0, Emulator.field(viewer, "panY"));

		// Menu -> Custom scale: below 20 or above 120000 pixels the Scale row is refused
		Emulator.hold(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.SELECT);
		// The custom scale menu has four rows, and row 3 is Scale.
		IconItem[] menu = (IconItem[]) Emulator.field(viewer, "menuItems");
		assertEquals(4, menu.length);
		enter(viewer, 0, "15");
		Emulator.press(Emulator.UP); // to Scale
		Emulator.press(Emulator.SELECT);
		assertEquals(317, Emulator.field(viewer, "viewHeight"));
		// An index of -1 on row 3 marks Scale as refused for the sizes typed so far. Pressing it
		// left viewHeight at 317.
		assertEquals(-1, ((IconItem[]) Emulator.field(viewer, "menuItems"))[3].index);
		enter(viewer, 0, "401");
		assertEquals(-1, ((IconItem[]) Emulator.field(viewer, "menuItems"))[3].index);
		enter(viewer, 1, "100");
		Emulator.press(Emulator.DOWN); // to Scale
		Emulator.press(Emulator.SELECT);
		// Accepted: the menu closes, so menuItems is null, and the view takes the typed 401x100.
		assertEquals(null, Emulator.field(viewer, "menuItems"));
		assertEquals(401, Emulator.field(viewer, "viewWidth"));
		assertEquals(100, Emulator.field(viewer, "viewHeight"));
	}

	@Test
	public void nineAndPoundWalkThePicturesOfTheFolder() throws Exception {
		// the folder's pictures in list order; folders and the .. row are no pictures
		List<String> pictures = new ArrayList<String>();
		for (int i = 0; i < list.itemCount; i++) {
			FileEntry entry = app.fileList.getItem(i);
			// Kind 1 marks a picture entry, so the ".." and sub rows are not counted.
			if (entry.kind == 1) {
				pictures.add(entry.name);
			}
		}
		assertEquals(7, pictures.size());

		// 9 goes up the list and wraps at its top, # goes down
		ImageViewer viewer = open(pictures.get(3));
		// Starting from picture 3, key 9 steps to 2, 1 and 0, then wraps to 6, 5, 4 and 3. The
		// expression (i + 7) % 7 maps the negative i to these indices.
		for (int i = 2; i >= -4; i--) {
			Emulator.press('9');
			assertEquals(pictures.get((i + 7) % 7), Emulator.field(viewer, "fileName"));
		}
		// Key # steps from 3 to 4, 5 and 6, wraps to 0, and goes on to 3. For example, i = -3
		// gives (−3 + 7) % 7 = 4.
		for (int i = -3; i <= 3; i++) {
			Emulator.press('#');
			assertEquals(pictures.get((i + 7) % 7), Emulator.field(viewer, "fileName"));
		}
		Emulator.press('#');
		Emulator.press(Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == list));
		// One more # reaches picture 4, and Back leaves the list cursor on that picture.
		assertEquals(pictures.get(4), app.fileList.getItem(list.selectedIndex).name);
	}

	@Test
	public void errorCasesShowTheirMessage() throws Exception {
		ImageViewer viewer = open("huge.jpg");
		// huge.jpg, at 450001 bytes, gets message 128. empty.png gets 129 and fake.jpg gets 131.
		assertEquals(app.language.get(128), Emulator.field(viewer, "errorMessage"));
		// the file's connection is closed
		assertEquals(null, Emulator.field(Emulator.field(viewer, "connection"), "connection"));
		open("empty.png");
		assertEquals(app.language.get(129), Emulator.field(viewer, "errorMessage"));
		assertEquals(null, Emulator.field(Emulator.field(viewer, "connection"), "connection"));
		open("fake.jpg");
		assertEquals(app.language.get(131), Emulator.field(viewer, "errorMessage"));
		// the keys that change the picture do nothing on a message
		Emulator.press('7');
		// viewHeight stays 0 because no picture was shown.
		assertEquals(0, Emulator.field(viewer, "viewHeight"));

		// an unreadable file, where it can be made one (root reads every file)
		if (!new File(System.getProperty("user.home") + "/.microemulator/filesystem/c/Pictures/pv/locked.png").canRead()) {
			open("locked.png");
			assertEquals(app.language.get(130), Emulator.field(viewer, "errorMessage"));
		}
	}

	@Test
	public void motopicDecodesThroughTheScalableStandIn() throws Exception {
		// A private KeyMap field set through reflection. The finally block resets it, so the other
		// tests decode as before.
		Field motoPic = KeyMap.class.getDeclaredField("motoPic"); // motopic=1 in a platform ini
		motoPic.setAccessible(true);
		motoPic.set(app.keyMap, true);
		try {
			ImageViewer viewer = open("wide.gif"); // 400x300: decoded with its long side at 320
			assertEquals(400, Emulator.field(viewer, "origWidth"));
			// The long side of 400 is scaled to 320, while origWidth still reports the header's
			// 400.
			assertEquals(320, ((Image) Emulator.field(viewer, "image")).getWidth());
			Emulator.press('7'); // the original size, decoded again from the file
			// Key 7 decodes the picture again at full size, so the width is 400.
			assertEquals(400, ((Image) Emulator.field(viewer, "image")).getWidth());
			open("fake.jpg");
			assertEquals(app.language.get(131), Emulator.field(viewer, "errorMessage"));
		} finally {
			motoPic.set(app.keyMap, false);
		}
	}

	/** Moves the list cursor to the named entry and opens it. */
	private static ImageViewer open(String name) {
		if (Emulator.current() instanceof ImageViewer) {
			Emulator.press(Emulator.SOFT_RIGHT);
			assertTrue(Emulator.waitFor(() -> Emulator.current() == list));
		}
		moveTo(name);
		Emulator.press(Emulator.SELECT);
		// Waits for the viewer to show and for list to go idle. The viewer is then taken from
		// app.imageViewer.
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof ImageViewer && list.state == 0));
		return app.imageViewer;
	}

	private static void moveTo(String name) {
		// Waits until the list is idle and has a row with the name.
		assertTrue(Emulator.waitFor(() -> list.state == 0 && indexOf(name) >= 0));
		int at = indexOf(name);
		// Presses toward the target at most 20 times. The assertion below reports a miss.
		for (int i = 0; i < 20 && list.selectedIndex != at; i++) {
			Emulator.press(list.selectedIndex < at ? Emulator.DOWN : Emulator.UP);
		}
		assertEquals(name, app.fileList.getItem(list.selectedIndex).name);
	}

	private static int indexOf(String name) {
		for (int i = 0; i < list.itemCount; i++) {
			if (name.equals(app.fileList.getItem(i).name)) {
				return i;
			}
		}
		// Returns -1 when no row has the name, which keeps moveTo's wait going.
		return -1;
	}

	/** Picks the menu row (0 width, 1 height), types the text into its dialog and presses OK. */
	private static void enter(ImageViewer viewer, int row, String text) throws Exception {
		IconItem[] menu = (IconItem[]) Emulator.field(viewer, "menuItems");
		// Presses DOWN until menu[0].index reads row + 1: 1 for width, 2 for height.
		while (menu[0].index != row + 1) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		Emulator.enter(text, null);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == viewer));
	}

	private static void picture(File dir, String name, String format, int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red grows with x and green with y. For example, x = 100 in a picture 200 wide
				// gives red 100 * 255 / 200 = 127.
				image.setRGB(x, y, x * 255 / w << 16 | y * 255 / h << 8);
			}
		}
		// ImageIO.write returns false when it has no writer for the format, and the assertion
		// catches that.
		assertTrue(ImageIO.write(image, format, new File(dir, name)));
	}

	private static void write(File file, byte[] data) throws IOException {
		// Writes raw bytes with no picture encoding, for the files that are meant to fail.
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
