package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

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

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static ValsaFen midlet;

	private Emulator() {
	}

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
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			Common common = new Common(context);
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
		waitFor(() -> current() instanceof FileBrowser || midlet.keyMap.getPlatform() != null && current() instanceof MenuScreen && midlet.mainCanvas.state == 0);
		if (current() instanceof FileBrowser) {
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
		final AppContext screen = (AppContext) current();
		onEventThread(() -> screen.keyPressed(code));
		onEventThread(() -> screen.keyReleased(code));
	}

	/** Holds a key long enough to repeat, then releases it. */
	static void hold(final int code) {
		final AppContext screen = (AppContext) current();
		onEventThread(() -> screen.keyPressed(code));
		onEventThread(() -> screen.keyRepeated(code));
		onEventThread(() -> screen.keyReleased(code));
	}

	/** Runs on the emulator's event thread, as key events and paints do, and waits for it. */
	static void onEventThread(Runnable event) {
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

	interface Condition {
		boolean holds();
	}
}
