package com.daltebex.android.reader.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.News;

/**
 * RSS 2.0 reader.
 * Fetches a feed and turns each item into a News object. Blocks, so it must run off the UI thread.
 * 
 *
 */
public class RssReader {

	/** feed address */
	private String rssUrl;

	/**
	 * Class constructor.
	 * 
	 * @param url feed address
	 */
	public RssReader(String url) {
		rssUrl = url;
	}

	/**
	 * Fetches and parses the feed.
	 * The content is content:encoded when present, otherwise the description. The guid falls back
	 * to the link (then the title), and the date to now when pubDate is missing or unreadable.
	 * 
	 * @return the feed items as News, in feed order
	 * @throws Exception on any network or parse failure, always with a message
	 */
	public ArrayList<EAVO> getItems() throws Exception {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(rssUrl).openConnection();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new Exception("Could not read feed " + rssUrl + ": " + e, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private ArrayList<EAVO> parse(InputStream in) throws Exception {
		ArrayList<EAVO> items = new ArrayList<EAVO>();
		XmlPullParser parser = Xml.newPullParser();
		// Without namespace processing, content:encoded keeps its prefix in getName().
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);

		News item = null;
		String description = null;
		String encoded = null;
		String pubDate = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (name.equals("item")) {
					item = new News();
					description = null;
					encoded = null;
					pubDate = null;
				} else if (item != null) {
					// Channel-level title and link are skipped, since item is null outside items.
					if (name.equals("title")) {
						item.title = parser.nextText().trim();
					} else if (name.equals("link")) {
						item.url = parser.nextText().trim();
					} else if (name.equals("guid")) {
						item.guid = parser.nextText().trim();
					} else if (name.equals("description")) {
						description = parser.nextText().trim();
					} else if (name.equals("content:encoded")) {
						encoded = parser.nextText().trim();
					} else if (name.equals("pubDate")) {
						pubDate = parser.nextText().trim();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && name.equals("item") && item != null) {
				item.content = encoded != null ? encoded : description;
				// News.equals needs a guid.
				if (item.guid == null || item.guid.equals("")) {
					item.guid = item.url != null ? item.url : item.title;
				}
				item.date = parseDate(pubDate);
				items.add(item);
				item = null;
			}
			eventType = parser.next();
		}
		return items;
	}

	/**
	 * News needs a date for its list section, so a missing or unreadable one becomes now.
	 */
	private Calendar parseDate(String pubDate) {
		Calendar date = Calendar.getInstance();
		if (pubDate != null) {
			try {
				date.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate));
			} catch (ParseException e) {
				// keep now
			}
		}
		return date;
	}
}
