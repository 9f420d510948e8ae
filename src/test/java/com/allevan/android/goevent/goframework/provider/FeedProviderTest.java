/*
 * Checks the RSS and tweet tables of the feed content provider through ContentResolver. Bulk
 * insert replaces rows by _id and counts only new rows. It also sets a header flag on the row that
 * was newest before the insert, and trims each rss_type to its hundred newest rows. Queries use
 * the type/N path sorted by date, newest first, and feed() turns the rows into one string per
 * feed.
 */
package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.allevan.android.goevent.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class FeedProviderTest extends AppTestCase {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds an RSS row whose date grows with day at 28 days per month: day 1 is 2015-01-02 and
     * day 104 is 2015-04-21, so a larger day always sorts later.
     */
    private static ContentValues item(int id, int type, int day) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("rss_type", type);
        values.put("title", "Item " + id);
        values.put("date", String.format(Locale.US, "2015-%02d-%02d 10:00:00", 1 + day / 28, 1 + day % 28));
        return values;
    }

    /** The titles and header flags of a feed, newest first */
    private String feed(int type) {
        StringBuilder rows = new StringBuilder();
        // Columns 1 and 7 of RssQuery.PROJECTION are read as the title and the header flag, and a
        // flagged row gets a star.
        Cursor c = resolver.query(Uri.withAppendedPath(RssTable.CONTENT_URI, "type/" + type), RssQuery.PROJECTION, null, null, "date DESC");
        while (c.moveToNext())
            rows.append(c.getString(1)).append(c.getInt(7) == 1 ? "*" : "").append(';');
        c.close();
        return rows.toString();
    }

    @Test
    public void bulkInsertUpsertsByIdAndFlagsThePreviousNewestRow() {
        assertEquals(2, resolver.bulkInsert(RssTable.CONTENT_URI, new ContentValues[] { item(1, 7, 1), item(2, 7, 2) }));
        assertEquals(1, resolver.bulkInsert(RssTable.CONTENT_URI, new ContentValues[] { item(3, 8, 1) }));

        ContentValues renamed = item(2, 7, 2);
        renamed.put("title", "Renamed");
        assertEquals(1, resolver.bulkInsert(RssTable.CONTENT_URI, new ContentValues[] { renamed, item(4, 7, 4) }));
        // No star shows here: id 2, the newest row before this batch, is itself rewritten by the
        // batch.
        assertEquals("Item 4;Renamed;Item 1;", feed(7));

        assertEquals(1, resolver.bulkInsert(RssTable.CONTENT_URI, new ContentValues[] { item(5, 7, 5) }));
        assertEquals("Item 5;Item 4*;Renamed;Item 1;", feed(7));
        assertEquals("Item 3;", feed(8));

        // A single insert on the RSS table returns null, while the tweets path returns the new
        // row's URI as TweetUriBuilder builds it.
        assertNull(resolver.insert(RssTable.CONTENT_URI, item(6, 8, 0)));
        assertEquals(TweetUriBuilder.buildUri(9), resolver.insert(Uri.parse("content://com.allevan.android.livewire.feed/tweets"), tweet(9)));
        // The delete counts 1, so row 6 was stored even though insert returned null; removing it
        // leaves feed 8 as it was.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(RssTable.CONTENT_URI, "type/8"), "_id=?", new String[] { "6" }));
        assertEquals("Item 3;", feed(8));
    }

    private static ContentValues tweet(int id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("created_at", "2015-06-01 10:00:00");
        return values;
    }

    @Test
    public void eachFeedKeepsItsHundredNewestItems() {
        ContentValues[] values = new ContentValues[105];
        for (int i = 0; i < values.length; i++)
            values[i] = item(i, 7, i);
        resolver.bulkInsert(RssTable.CONTENT_URI, values);
        // Feed 8 is filled after feed 7 to show that the limit applies per type, not to the whole
        // table.
        resolver.bulkInsert(RssTable.CONTENT_URI, new ContentValues[] { item(1000, 8, 0) });

        String feed = feed(7);
        // Of 105 rows, 100 are kept and days 0 to 4 are dropped, so the newest left is Item 104
        // and the oldest Item 5.
        assertEquals(100, feed.split(";").length);
        assertEquals("Item 104;", feed.substring(0, 9));
        assertEquals("Item 5;", feed.substring(feed.length() - 7));
        assertEquals("Item 1000;", feed(8));
    }
}
