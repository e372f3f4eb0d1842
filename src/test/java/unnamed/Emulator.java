package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import valsafen.ValsaFen;

/**
 * Starts ValsaFen inside MicroEmulator in this JVM, the way org.microemu.app.Headless does (with
 * the 240x320 device and the JSR-75 file system), and presses keys on the current screen.
 */
final class Emulator {

	/**
	 * Negative, so they cannot clash with the character codes press takes for number keys, as in
	 * press('4').
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static ValsaFen midlet;

	private Emulator() {
	}

	/**
	 * One MIDlet for the whole JVM: every test shares it and starts on whatever screen the last
	 * one left. Synchronized so two callers cannot build two emulators.
	 */
	static synchronized ValsaFen start() {
		if (midlet == null) {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			EmulatorContext context = new EmulatorContext() {
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				public InputStream getResourceAsStream(String name) {
					// Resources load through the MIDlet's own class, so they come from the test
					// classpath.
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					// No platform request is ever carried out, and the MIDlet is told so.
					return false;
				}
			};
			Common common = new Common(context);
			// Record stores live in memory only, and the MIDlet loads through the system class
			// loader; from another loader the cast to ValsaFen below would fail.
			common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "valsafen.ValsaFen" })), new DeviceEntry("Large device", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
			common.initMIDlet(true);
			midlet = (ValsaFen) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Starts the program and picks the emulator platform on the first-start picker. */
	static MenuScreen mainMenu() {
		start();
		// the main menu builds itself in a worker once the screen has a size; on the first start
		// it then opens the platform picker
		waitFor(() -> current() instanceof OptionsScreen || midlet.keyMap.getPlatform() != null && current() instanceof MenuScreen && midlet.mainCanvas.state == 0);
		if (current() instanceof OptionsScreen) {
			press('5');
			waitFor(() -> current() instanceof MenuScreen && midlet.mainCanvas.state == 0);
		}
		return midlet.mainCanvas;
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Presses and releases a device key on the current screen. */
	static void press(final int code) {
		// Only a BaseCanvas takes keys here; TextBox dialogs go through enter.
		final BaseCanvas screen = (BaseCanvas) current();
		onEventThread(() -> screen.keyPressed(code));
		onEventThread(() -> screen.keyReleased(code));
	}

	/** Holds a key long enough to repeat, then releases it. */
	static void hold(final int code) {
		final BaseCanvas screen = (BaseCanvas) current();
		onEventThread(() -> screen.keyPressed(code));
		onEventThread(() -> screen.keyRepeated(code));
		onEventThread(() -> screen.keyReleased(code));
	}

	/** Runs on the emulator's event thread, as key events and paints do, and waits for it. */
	static void onEventThread(Runnable event) {
		// The one-element array is both the flag and the monitor. Setting it in finally releases
		// the waiter even when the event throws.
		final boolean[] done = new boolean[1];
		midlet.display.callSerially(() -> {
			try {
				event.run();
			} finally {
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			// Gives up after 10 s and ignores interrupts, so on a timeout this returns without the
			// event having run.
			long end = System.currentTimeMillis() + 10000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** Waits up to ten seconds for the condition to hold. */
	static boolean waitFor(Condition condition) {
		// 200 tries 50 ms apart, about ten seconds, with one last check after the final sleep.
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return true;
			}
			sleep(50);
		}
		return condition.holds();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** The strings the screen draws, one a line. */
	static String shown(BaseCanvas screen) {
		final StringBuffer text = new StringBuffer();
		// Each drawn string becomes one line, in draw order; the other calls do nothing, so paint
		// needs no real surface.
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

	/**
	 * Types text into the dialog the screen opens and confirms it with its OK command, as
	 * MicroEmulator does: the command runs on the soft key's press, and the release goes to the
	 * screen shown next.
	 */
	static void enter(String text, CommandListener listener) throws Exception {
		assertTrue(waitFor(() -> current() instanceof TextBox));
		final TextBox box = (TextBox) current();
		// With no listener given, the TextBox itself handles the command and holds okCommand.
		final CommandListener target = listener == null ? (CommandListener) box : listener;
		box.setString(text);
		// getDeclaredField looks only at the target's own class, not its superclasses.
		Field ok = target.getClass().getDeclaredField("okCommand");
		ok.setAccessible(true);
		final Command command = (Command) ok.get(target);
		onEventThread(() -> target.commandAction(command, box));
		assertTrue(waitFor(() -> current() != box));
		// Finishes the soft-key press that ran the command, on the screen now shown.
		if (current() instanceof BaseCanvas) {
			final BaseCanvas next = (BaseCanvas) current();
			onEventThread(() -> next.keyReleased(SOFT_RIGHT));
		}
	}

	/** A field of the object, declared in its class or a superclass, whatever its access. */
	static Object field(Object object, String name) {
		// The most-derived class wins; a same-named field in a superclass is never reached.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Walks the main menu grid until the left soft key names the item, then selects it. */
	static void open(MenuScreen menu, String label) {
		for (int i = 0; i < 30 && !label.equals(menu.leftText); i++) {
			// Four RIGHTs, then a DOWN, at most 30 presses; if the label never appears, SELECT
			// still picks whatever is highlighted.
			press(i % 5 == 4 ? DOWN : RIGHT);
		}
		press(SELECT);
	}

	interface Condition {
		boolean holds();
	}
}
