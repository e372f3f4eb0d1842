package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Vector;


import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import valsafen.ValsaFen;

/** The RSS reader: feeds kept in the record store, a served feed read and its items shown. */
public class FeedTest {

	private static final String RSS = "<?xml version=\"1.0\"?>\n<rss version=\"2.0\">\n<channel>\n<title>News</title>\n"
			+ "<item>\n<title>First</title>\n<link>http://example.org/1</link>\n<description>One text.</description>\n</item>\n"
			+ "<item>\n<title>Second</title>\n<link>http://example.org/2</link>\n<description>Two text.</description>\n</item>\n"
			+ "</channel>\n</rss>\n";

	@Test
	public void readsAServedFeedAndShowsAnItem() throws Exception {
		// Port 0 lets the system choose a free port, read back below from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /feed.xml serves RSS; any other path gets an HTML page.
			byte[] body = (exchange.getRequestURI().getPath().equals("/feed.xml") ? RSS : "<html><body>Hi</body></html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ValsaFen app = Emulator.start();
			// The MIDlet is shared, so the stored feed list is emptied before the test adds its
			// own.
			new SettingsStore(app).saveFeeds(new Vector());
			FeedScreen feeds = openFeeds(app);
			addFeed("News", base + "/feed.xml");
			addFeed("Page", base + "/page.html");

			// select reads the feed and lists its items' titles
			Emulator.press(Emulator.UP);
			Emulator.press(Emulator.UP);
			Emulator.press(Emulator.SELECT);
			// Reading is done when the screen is idle and both item titles are listed.
			assertTrue(Emulator.waitFor(() -> feeds.state == 0 && feeds.itemCount == 2 && feeds.items[1].label.equals("Second")));
			assertEquals("First", feeds.items[0].label);

			// an item shows its description and link
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.SELECT);
			assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof HelpScreen));
			String text = (String) Emulator.field(Emulator.current(), "text");
			assertTrue(text, text.startsWith("Two text.") && text.endsWith("http://example.org/2"));

			// Back: item -> items -> feeds (on the feed read)
			Emulator.press(Emulator.SOFT_RIGHT);
			// Still two rows: the first Back returns to the items, not the feeds.
			assertTrue(Emulator.waitFor(() -> Emulator.current() == feeds) && feeds.itemCount == 2);
			Emulator.press(Emulator.SOFT_RIGHT);
			// The two feeds plus the trailing add row.
			assertEquals(3, feeds.itemCount);
			assertEquals("News", feeds.items[feeds.selected].label);

			// a URL that serves something else
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.SELECT);
			// A page with no RSS leaves one row holding a message.
			assertTrue(Emulator.waitFor(() -> feeds.state == 0 && feeds.itemCount == 1 && feeds.items[0].label.equals(app.language.get(117))));

			Emulator.press(Emulator.SOFT_RIGHT);
			Emulator.press(Emulator.SOFT_RIGHT);
			assertTrue(Emulator.waitFor(() -> Emulator.current() == app.mainCanvas));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void feedListIsKeptInTheRecordStore() throws Exception {
		ValsaFen app = Emulator.start();
		new SettingsStore(app).saveFeeds(new Vector());
		openFeeds(app);
		addFeed("A", "http://a/");
		addFeed("B", "http://b/");
		addFeed("C", "http://c/");

		// delete B, then edit A (title and URL): the menu's rows are Read, Edit, Delete, Add
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.SELECT);
		Emulator.enter("A2", null);
		Emulator.enter("http://a2/", null);

		// Read straight from the record store, not from the screen.
		Vector stored = new SettingsStore(app).loadFeeds();
		assertEquals(2, stored.size());
		assertEquals("A2 http://a2/", pair(stored, 0));
		assertEquals("C http://c/", pair(stored, 1));

		// a new start of the screen lists them in that order
		Emulator.press(Emulator.SOFT_RIGHT);
		FeedScreen again = openFeeds(app);
		// Two feeds plus the add row.
		assertEquals(3, again.itemCount);
		assertEquals("A2", again.items[0].label);
		assertEquals("C", again.items[1].label);
		Emulator.press(Emulator.SOFT_RIGHT);
	}

	/** From the main menu by keys to the RSS reader. */
	private static FeedScreen openFeeds(ValsaFen app) {
		// Back out of the reader first if an earlier test stopped in it
		while (Emulator.current() instanceof HelpScreen || Emulator.current() instanceof FeedScreen) {
			// Stops once the screen is neither the reader nor an item shown from it.
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		MenuScreen menu = Emulator.mainMenu();
		// RIGHT wraps within a row of icons, DOWN goes to the next row
		for (int i = 0; i < 24 && !app.language.get(52).equals(menu.leftText); i++) {
			// Three RIGHTs, then a DOWN, at most 24 presses; Emulator.open steps four RIGHTs per
			// row.
			Emulator.press(i % 4 == 3 ? Emulator.DOWN : Emulator.RIGHT);
		}
		Emulator.press(Emulator.SELECT);
		assertTrue(Emulator.waitFor(() -> Emulator.current() instanceof FeedScreen));
		return (FeedScreen) Emulator.current();
	}

	/** Selects the trailing "Add new feed" row and fills in both forms. */
	private static void addFeed(String title, String url) throws Exception {
		FeedScreen feeds = (FeedScreen) Emulator.current();
		// The add row is always last, so DOWN until it is selected.
		while (feeds.selectedIndex < feeds.itemCount - 1) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.SELECT);
		Emulator.enter(title, null);
		Emulator.enter(url, null);
	}

	/** Types text into the shown form and picks OK; waits for what comes next. */

	private static String pair(Vector feeds, int i) {
		StringPair pair = (StringPair) feeds.elementAt(i);
		return pair.key + " " + pair.value;
	}
}
