package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import valsafen.ValsaFen;

/**
 * The program (driven by keys) and a partner chat over BlueCove's emulator stack, both in this JVM:
 * the emulator's device manager runs in-process (no network), and each side has its own
 * thread-bound stack (device). Threads that are bound to no stack use the default one, so the
 * default is the partner's while its server opens, and the program's otherwise.
 */
public class BluetoothChatTest {

	/**
	 * Set in the test; the helpers read language strings through it.
	 */
	private ValsaFen app;

	@Test
	public void partnersFindEachOtherChatBothWaysAndDisconnect() throws Exception {
		// a short device inquiry
		File config = File.createTempFile("bluecove.emulator", ".properties");
		config.deleteOnExit();
		try (FileWriter w = new FileWriter(config)) {
			w.write("deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n");
		}
		System.setProperty("bluecove.emulator.properties", config.getPath());
		// Both stacks are made before any Bluetooth use, each by its own short-lived thread.
		Object programStack = newStack();
		Object partnerStack = newStack();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(programStack);

		MenuScreen menu = Emulator.mainMenu();
		app = Emulator.start();
		// Two downs and three rights reach the Bluetooth entry, confirmed by label 186.
		for (int key : new int[] { Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT }) {
			press(menu, key);
		}
		assertEquals(app.language.get(186), menu.leftText);
		press(menu, Emulator.SELECT);

		// server: waits for a partner until Cancel
		press(menu, Emulator.DOWN);
		press(menu, Emulator.SELECT);
		assertEquals(app.language.get(190), menu.leftText);
		assertEquals(app.language.get(18), menu.rightText);
		assertTrue(Emulator.waitFor(() -> waiting("acceptAndOpen") == 1));
		press(menu, Emulator.SOFT_RIGHT);
		// Cancel must end the server thread itself, not only change the screen.
		assertTrue(Emulator.waitFor(() -> threadsIn("BluetoothServer.run") == 0));
		assertTrue(Emulator.waitFor(() -> menu.state == 0 && app.language.get(0).equals(menu.rightText)));

		// the partner waits on its own device
		BlueCoveImpl.setDefaultThreadBluetoothStackID(partnerStack);
		BluetoothServer partner = new BluetoothServer();
		// An array, so the anonymous listener can set the flag from its own thread.
		boolean[] partnerConnected = new boolean[1];
		partner.startWith((byte) 0, new ConnectionListener() {
			public void onProgress(int max, int current) {
			}

			public void onError(Exception e) {
			}

			public void onDone() {
				partnerConnected[0] = true;
			}
		});
		assertTrue(Emulator.waitFor(() -> waiting("acceptAndOpen") == 1));
		// Switched back only once the partner blocks in acceptAndOpen, so the program's search
		// threads bind to the program's stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(programStack);

		// client: the search lists the partner, picking it opens the chat on both sides
		press(menu, Emulator.SELECT);
		assertEquals(app.language.get(191), menu.leftText);
		assertTrue(Emulator.waitFor(() -> app.language.get(2).equals(menu.leftText)));
		press(menu, Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof ChatCanvas && partnerConnected[0]));
		ChatCanvas mine = (ChatCanvas) Emulator.current();
		// as ConnectionManager.onDone opens it
		ChatSession partnerChat = new ChatSession(partner.openInput(), partner.openOutput(), partner.searching, app);
		// Opening the partner's session shows a second ChatCanvas, which must differ from the
		// program's.
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof ChatCanvas && Emulator.current() != mine));
		ChatCanvas theirs = (ChatCanvas) Emulator.current();
		assertTrue(Emulator.waitFor(() -> !app.language.get(1).equals(text(mine)) && !app.language.get(1).equals(text(theirs))));

		// an empty message is not sent, the next one is: the partner has exactly one
		send(mine, "");
		send(mine, "Hello partner");
		assertTrue(Emulator.waitFor(() -> app.language.get(199).equals(text(mine))));
		assertEquals(app.language.get(193), theirs.leftText);
		press(theirs, Emulator.SOFT_LEFT);
		// (?s) lets .* cross the newlines of the timestamp header.
		assertTrue(text(theirs).matches("(?s)At .*\n\nHello partner"));
		assertNull(theirs.leftText);

		send(theirs, "Hi back");
		assertTrue(Emulator.waitFor(() -> app.language.get(193).equals(mine.leftText)));
		press(mine, Emulator.SOFT_LEFT);
		assertTrue(text(mine).matches("(?s)At .*\n\nHi back"));
		assertTrue(Emulator.waitFor(() -> app.language.get(199).equals(text(theirs))));

		// End: back to the Bluetooth menu; the partner is told
		press(mine, Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() == menu && menu.state == 0 && app.language.get(2).equals(menu.leftText)));
		assertTrue(Emulator.waitFor(() -> app.language.get(193).equals(theirs.leftText)));
		press(theirs, Emulator.SOFT_LEFT);
		assertTrue(text(theirs).endsWith(app.language.get(192)));
		// both receivers stop once the link is gone
		assertTrue(Emulator.waitFor(() -> threadsNamed("Receiver") == 0));
		partnerChat.close();
		partner.cancel();

		// Cancel during a search ends the search thread
		press(menu, Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> waiting("BluetoothScanner.discover") == 1));
		press(menu, Emulator.SOFT_RIGHT);
		assertTrue(Emulator.waitFor(() -> threadsIn("DeviceSearchTask") == 0));
	}

	/** A new emulated device with its own stack; its id binds threads to it. */
	private static Object newStack() throws Exception {
		Object[] id = new Object[1];
		Thread t = new Thread(() -> {
			try {
				EmulatorTestsHelper.useThreadLocalEmulator();
				// The id is read on the thread that created the emulator, and it stays usable
				// after that thread ends.
				id[0] = BlueCoveImpl.getThreadBluetoothStackID();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		return id[0];
	}

	/** Presses a key once the screen's worker is done (states 1 and 2 are busy). */
	private static void press(BaseCanvas screen, int key) {
		assertTrue(Emulator.waitFor(() -> screen.state != 1 && screen.state != 2));
		// Both press and release are sent, as the screens may act on either.
		screen.keyPressed(key);
		screen.keyReleased(key);
	}

	/** Select opens "New message"; OK sends what was typed. */
	private void send(ChatCanvas chat, String message) throws Exception {
		press(chat, Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof InputForm));
		assertEquals(app.language.get(194), ((InputForm) Emulator.current()).getTitle());
		Emulator.enter(message, null);
	}

	private static String text(HelpScreen screen) {
		return (String) Emulator.field(screen, "text");
	}

	private static int threadsIn(String frame) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			// Counts threads whose stack mentions frame anywhere, so one thread counts once
			// however deep the frame is.
			if (Arrays.toString(stack).contains(frame)) {
				n++;
			}
		}
		return n;
	}

	/** Threads blocked in frame (a server in acceptAndOpen has registered its service by then). */
	private static int waiting(String frame) {
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Running threads are left out, so a thread still working through frame is not counted
			// as waiting.
			if (e.getKey().getState() != Thread.State.RUNNABLE && Arrays.toString(e.getValue()).contains(frame)) {
				n++;
			}
		}
		return n;
	}

	private static int threadsNamed(String name) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Receiver threads are identified only by their name.
			if (t.getName().equals(name)) {
				n++;
			}
		}
		return n;
	}
}
