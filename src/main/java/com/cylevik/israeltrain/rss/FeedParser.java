/*
 * The contract for turning the feed at a URL into a list of RSSItem objects.
 */
package com.cylevik.israeltrain.rss;

import java.net.URL;
import java.util.List;

public interface  FeedParser {
    List<RSSItem> parse(URL url);
}
