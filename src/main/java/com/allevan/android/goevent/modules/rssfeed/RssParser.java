package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;

import com.allevan.android.goevent.gcframework.util.FeedParseException;

import java.io.InputStream;

/**
 * Reads a feed and stores its items; the feed key is the URL the feed is fetched from.
 */
public abstract class RssParser {

    public abstract int parseAndInsert(InputStream inputStream, ContentResolver contentResolver)
            throws FeedParseException;

    public abstract String getFeedKey();
}
