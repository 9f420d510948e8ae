package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.ServerUrls;

/**
 * The feeds the app reads: a standard RSS 2.0 feed, and the festival's news, whose tag names and
 * date format are set by the feature settings.
 */
public enum RssFeedType {

    RSS_2("rss", "rss/feed.xml"),
    GO_MANAGER_NEWS("news", "rss/news.xml");

    private final String metricName;
    private final String path;

    RssFeedType(final String metricName, final String path) {
        this.metricName = metricName;
        this.path = path;
    }

    public String getMetricName() {
        return metricName;
    }

    public String getFeedUrl(final Context context) {
        return ServerUrls.ROOT_URL + path;
    }

    /**
     * The parser of this feed, keyed by its URL.
     */
    public RssParser createParser(final Context context) {
        if (this == GO_MANAGER_NEWS) {
            return new RssConfigParser(context, getFeedUrl(context));
        }
        return new RssXmlParser(getFeedUrl(context));
    }
}
