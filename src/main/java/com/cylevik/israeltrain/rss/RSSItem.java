package com.cylevik.israeltrain.rss;

import java.net.URL;

/**
 * One item of an RSS 2.0 feed. source is the address of the feed it came from.
 */
public class RSSItem {

    public String source;
    private String title;
    private URL link;

    public RSSItem(String source, String title, URL link) {
        this.source = source;
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public URL getLink() {
        return link;
    }
}
