/*
 * Receives the outcome of a feed parse: the parsed item list, or the exception raised.
 */
package com.cylevik.israeltrain.rss;

import java.util.List;

public abstract class SimpleRss2ParserCallback {
    public abstract void onError(Exception e);

    public abstract void onFeedParsed(List<RSSItem> arrayList);
}
