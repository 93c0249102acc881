/*
 * Downloads RSS feeds and pulls the title and link out of each item element. parseAsync reads
 * every feed in turn on a background AsyncTask and appends their items in array order. Then, on
 * the UI thread, it passes either the whole list or the exception to the callback. parse reads a
 * single feed on the calling thread and turns any failure into an empty list. Both paths share
 * read, which opens the connection, walks the XML events and disconnects in a finally block.
 */
package com.cylevik.israeltrain.rss;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of several RSS 2.0 feeds in the background and hands the merged list, or the
 * first error, to the callback on the UI thread.
 */
public class SimpleRss2Parser implements FeedParser {

    private final URL[] feeds;
    private final SimpleRss2ParserCallback callback;

    public SimpleRss2Parser(URL[] feeds, SimpleRss2ParserCallback callback) {
        this.feeds = feeds;
        this.callback = callback;
    }

    public void parseAsync() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<RSSItem> items = new ArrayList<>();
                try {
                    // One failing feed ends the loop, so items already read from earlier feeds are
                    // dropped and only the exception reaches the callback.
                    for (URL feed : feeds) {
                        items.addAll(read(feed));
                    }
                    return items;
                } catch (Exception e) {
                    // Returning the exception as the result lets onPostExecute, which runs on the
                    // UI thread, tell failure from success by its type.
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onError((Exception) result);
                } else {
                    callback.onFeedParsed((List<RSSItem>) result);
                }
            }
        }.execute();
    }

    @Override
    public List<RSSItem> parse(URL url) {
        try {
            return read(url);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private List<RSSItem> read(URL url) throws Exception {
        ArrayList<RSSItem> items = new ArrayList<>();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding leaves the pull parser to detect the charset from the document
            // itself.
            parser.setInput(in, null);
            String title = null;
            String link = null;
            // Only title and link tags inside an item count; the channel's own title and link come
            // before any item and are skipped while inItem is false.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("item".equals(name)) {
                        inItem = true;
                        // Cleared at each item start so that a field missing from one item is not
                        // filled from the previous one.
                        title = null;
                        link = null;
                    } else if (inItem && "title".equals(name)) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the loop's next() moves past it.
                        title = parser.nextText().trim();
                    } else if (inItem && "link".equals(name)) {
                        link = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    inItem = false;
                    // Each item records the address of the feed it came from, as text.
                    items.add(new RSSItem(url.toString(), title, new URL(link)));
                }
            }
        } finally {
            connection.disconnect();
        }
        return items;
    }
}
