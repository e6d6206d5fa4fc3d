/*
 * Tests the news feed end to end with Robolectric. A local HTTP server, built per test by serve
 * and stopped after it, returns an RSS document assembled by item and feed. The app then reads it
 * at launch, lists it on the Support tab and opens an item. RssReader's parsing is also checked
 * directly. The 100-item cap is tested by storing made-up News rows through UpdateEAVOTask with
 * sync off and reading them back through TaskFactory.getNews.
 */
package uk.org.branevan.epilepsyaction.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import com.daltebex.android.reader.util.RssReader;

import uk.org.branevan.epilepsyaction.App;
import uk.org.branevan.epilepsyaction.MainActivity;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.DatabaseHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.News;

/**
 * The news feed read by RssReader at the address in R.string.news_feed_url, stored with the
 * 100-item cap, listed and opened from the Support tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private HttpServer server;

	/** The database outlives each test (DatabaseHelper keeps one instance), so news starts empty. */
	@Before
	public void clearNews() {
		// A null where clause deletes every row of the news table, not just rows from an earlier
		// feed.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(Table.T_NEWS.id, null, null);
	}

	@After
	public void stopServer() {
		// server is still null in a test that never calls serve, and is set back to null in the
		// first test after it is stopped early, so nothing is stopped twice.
		if (server != null) server.stop(0);
	}

	/** Serves body at /news.xml on the feed's address (status 404 for any other path). */
	private void serve(String body) throws Exception {
		// The fixed port 8089 matches the links that item writes and the URLs read in these tests;
		// a backlog of 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			boolean found = exchange.getRequestURI().getPath().equals("/news.xml");
			// A length of -1 tells HttpServer that no body follows the 404; for a 200 the length
			// is the UTF-8 byte count, which can exceed the character count.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
			if (found) exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	private static String item(String title, String guid, String pubDate, String description) {
		// Values go in unescaped, so callers pass entities or CDATA already formed; a null guid
		// drops the guid element but still gives the link /null.html, and a null pubDate drops the
		// date.
		return "<item><title>" + title + "</title><link>http://127.0.0.1:8089/" + guid + ".html</link>"
				+ (guid != null ? "<guid>" + guid + "</guid>" : "")
				+ (pubDate != null ? "<pubDate>" + pubDate + "</pubDate>" : "")
				+ "<description>" + description + "</description></item>";
	}

	private static String feed(String items) {
		return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title><link>http://x/</link>"
				+ items + "</channel></rss>";
	}

	@Test
	public void theFeedIsStoredListedByDateAndAnItemOpensItsLink() throws Exception {
		// The feed lists Second (3 Feb) before First (6 Jan), so finding First at position 0 later
		// shows the list is ordered by date, not by feed order.
		serve(feed(item("Second", "g2", "Mon, 03 Feb 2025 09:00:00 +0000", "Two")
				+ item("First", "g1", "Mon, 06 Jan 2025 09:00:00 +0000", "One")));
		ActivityController<MainActivity> controller = App.launch();
		MainActivity activity = controller.get();
		// Both items are already in the model when launch returns, so the feed is read and stored
		// during startup.
		assertEquals(2, activity.getModel().currentNews.size());

		App.tab(activity, 3);
		App.click(activity, R.id.support_home_news_button);
		assertEquals("NewsPages", App.screen(activity));
		ListView list = (ListView) App.current(activity).getView().findViewById(R.id.searchable_list);
		assertEquals("First", ((News) list.getAdapter().getItem(0)).title);
		// Position 1 is the Second item; settle runs the pending work so the switch to the page
		// fragment completes before it is checked.
		list.performItemClick(null, 1, 1);
		App.settle();
		assertEquals("NewsPage", App.screen(activity));
		NewsPageFragment page = (NewsPageFragment) App.current(activity);
		assertEquals("Second", page.title.getText().toString());
		// The item's description is handed to the WebView as data with a base URL, not loaded from
		// the link.
		assertEquals("Two", shadowOf((WebView) page.webView).getLastLoadDataWithBaseURL().data);

		// Robolectric resolves no activities by default; registering a handler for this exact link
		// lets the footer's view intent find one and be started.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/g2.html"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browse, browser);
		page.footer.performClick();
		assertEquals(browse.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// A list open while the feed is still being read shows the items when they arrive.
		activity.getModel().currentNews = null;
		// overrideExecutor queues each AsyncTask into reading instead of running it, so the feed
		// read started on resume stays pending.
		ArrayList<Runnable> reading = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(reading::add);
		controller.pause().stop().restart().start().resume();
		App.back(activity);
		list = (ListView) App.current(activity).getView().findViewById(R.id.searchable_list);
		// While the read is pending the reopened list has nothing to show; running the queued
		// tasks and settling fills the same list without reopening it.
		assertEquals(0, list.getCount());
		for (Runnable task : reading) task.run();
		App.settle();
		assertEquals(2, list.getCount());

		// Unreachable feed: what is stored is still returned
		server.stop(0);
		server = null;
		GetEAVOTask refresh = TaskFactory.refreshNews(activity.getString(R.string.news_feed_url), null);
		assertEquals(2, refresh.getEAVOs().size());
	}

	@Test
	public void rssReaderReadsDatesCdataEntitiesAndFallsBack() throws Exception {
		serve(feed(item("Fish &amp; chips", "a", "Tue, 04 Feb 2025 10:30:00 +0100", "<![CDATA[<p>x &amp; y</p>]]>")
				+ item("Plain", null, "Wed, 05 Feb 2025 08:00:00 GMT", "a &lt;b&gt;")
				+ item("Undated", "c", "yesterday", "z")));
		// getItems fetches and parses on the test thread, so the items are ready on return.
		ArrayList<EAVO> items = new RssReader("http://127.0.0.1:8089/news.xml").getItems();
		News a = (News) items.get(0), b = (News) items.get(1), c = (News) items.get(2);
		assertEquals("Fish & chips", a.title);
		// CDATA text is not entity-decoded, so &amp; stays literal here, while the title and the
		// plain description have their entities decoded.
		assertEquals("<p>x &amp; y</p>", a.content);
		assertEquals("a <b>", b.content);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2025, Calendar.FEBRUARY, 4, 9, 30);
		// The +0100 offset makes 10:30 local equal 09:30 UTC; clear zeroes the seconds and
		// milliseconds that set leaves untouched.
		assertEquals(utc.getTimeInMillis(), a.date.getTimeInMillis());
		utc.set(2025, Calendar.FEBRUARY, 5, 8, 0);
		assertEquals(utc.getTimeInMillis(), b.date.getTimeInMillis());
		// Without a guid the link is the key; an unreadable date becomes now
		assertEquals(b.url, b.guid);
		// Allows 60 seconds between the parse and this check.
		assertTrue(Math.abs(c.date.getTimeInMillis() - System.currentTimeMillis()) < 60000);

		try {
			new RssReader("http://127.0.0.1:8089/missing.xml").getItems();
			// assertTrue(false) throws an AssertionError, which is not an Exception, so this
			// failure is not swallowed by the catch below.
			assertTrue(false);
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("HTTP 404"));
		}
	}

	@Test
	public void updateNewsKeepsTheNewest100() {
		App.start();
		// Days 0 to 94 and then 95 to 104 make 105 items; keeping the newest 100 leaves days 5 to
		// 104, so day 4 is gone and day 5 remains.
		store(news(0, 95));
		store(news(95, 10));
		ArrayList<EAVO> kept = TaskFactory.getNews(null).getEAVOs();
		assertEquals(100, kept.size());
		// indexOf on freshly built objects finds a match only through News's equals, since these
		// are not the stored instances.
		assertTrue(kept.indexOf(news(0, 5).get(4)) == -1);
		assertTrue(kept.indexOf(news(5, 1).get(0)) != -1);

		// New items older than the 100 kept are not stored
		store(news(-3, 3));
		// Days -3 to -1 are older than day 5, the oldest kept item, so the count stays 100.
		assertEquals(100, TaskFactory.getNews(null).getEAVOs().size());
	}

	/** count items, one day apart, the later days newer; guid "n" + day. */
	private static ArrayList<EAVO> news(int firstDay, int count) {
		ArrayList<EAVO> list = new ArrayList<EAVO>();
		for (int day = firstDay; day < firstDay + count; day++) {
			News n = new News();
			n.guid = "n" + day;
			n.title = n.guid;
			n.date = Calendar.getInstance();
			// day is widened to long before the multiply, so there is no int overflow; negative
			// days give dates before the base.
			n.date.setTimeInMillis(1700000000000L + day * 86400000L);
			list.add(n);
		}
		return list;
	}

	private static void store(ArrayList<EAVO> items) {
		UpdateEAVOTask update = TaskFactory.updateNews(items, null);
		// Sync is turned off and updateEAVOs is called directly rather than through execute, so
		// the rows are stored before the next line runs.
		update.params.sync = false;
		update.updateEAVOs();
	}
}
