/*
 * Tests that RssXmlParser and RssConfigParser turn feed XML into RssTable rows, using
 * Robolectric's content resolver. Each test feeds an XML string through parse(), checks the count
 * that parseAndInsert returns, and then reads the feed's rows back through rows() as one
 * pipe-joined line per row. The expected text shows how each field is mapped, unescaped and
 * cleaned.
 */
package com.allevan.android.goevent.modules.rssfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.FeedParseException;
import com.allevan.android.goevent.goframework.provider.RssTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

public class RssParsersTest extends AppTestCase {

    /**
     * Every parse and query in these tests goes through this one resolver of the Robolectric
     * application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int parse(RssParser parser, String xml) throws FeedParseException {
        // The XML is turned into bytes with the platform's default charset. The result is the
        // number of items that parseAndInsert reports.
        return parser.parseAndInsert(new ByteArrayInputStream(xml.getBytes()), resolver);
    }

    /** The stored rows of a feed: _id, subtitle, content, content_url, date (as epoch ms), image, thumbnail */
    private String rows(String feedKey) {
        StringBuilder rows = new StringBuilder();
        // Rows are picked by rss_type, which is the absolute hash of the feed key passed to the
        // parser. Two parsers built on the same feed URL therefore write to, and read from, the
        // same rows.
        Cursor c = resolver.query(RssTable.CONTENT_URI, new String[] { "_id", "title", "subtitle", "content", "content_url", "date", "image_url", "thumbnail_url" },
                "rss_type=" + Math.abs(feedKey.hashCode()), null, "date DESC");
        while (c.moveToNext())
            rows.append(c.getInt(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3))
                    .append('|').append(c.getString(4)).append('|').append(QueryHelper.parseDatetime(c.getString(5)).getTime())
                    .append('|').append(c.getString(6)).append('|').append(c.getString(7)).append('\n');
        // The cursor is closed before returning so no query stays open between assertions.
        c.close();
        return rows.toString();
    }

    @Test
    public void theStandardParserReadsRss2Items() throws Exception {
        String feed = "http://localhost/feed.xml";
        // The expected text below traces the mapping. The _id is the hash of the guid, or of the
        // title when there is no guid, as for item B. The escaped description loses its markup,
        // and its doubly escaped ampersand ends as "&". The content keeps its HTML. An item with
        // no description or guid stores null for those fields.
        assertEquals(2, parse(new RssXmlParser(feed), "<rss version=\"2.0\"><channel><item><title>A</title>"
                + "<description>&lt;b&gt;Intro&lt;/b&gt; &amp;amp; more</description><content>&lt;b&gt;Body&lt;/b&gt;</content>"
                + "<guid>http://localhost/a</guid><pubDate>Mon, 01 Jun 2015 10:00:00 +0000</pubDate>"
                + "<image>http://localhost/a.png</image><thumbnail>http://localhost/a_t.png</thumbnail></item>"
                + "<item><title>B</title><pubDate>Sun, 31 May 2015 10:00:00 +0200</pubDate></item></channel></rss>"));
        // Rows come newest first because rows() sorts by date DESC. The second item's +0200 offset
        // is applied, so its millisecond value is in UTC.
        assertEquals("http://localhost/a".hashCode() + "|A|Intro & more|<b>Body</b>|http://localhost/a|1433152800000|http://localhost/a.png|http://localhost/a_t.png\n"
                + "B".hashCode() + "|B|null|null|null|1433059200000|null|null\n", rows(feed));
        // an item whose date does not read is kept, without a date
        assertEquals(1, parse(new RssXmlParser(feed), "<rss><channel><item><title>C</title><pubDate>today</pubDate></item></channel></rss>"));

        try {
            // A document cut off before any item must raise FeedParseException instead of
            // returning a count.
            parse(new RssXmlParser(feed), "<rss><channel>");
            fail();
        } catch (FeedParseException expected) {
        }
    }

    @Test
    public void theConfigurableParserReadsTheTagsAndDateFormatOfTheSettings() throws Exception {
        String feed = "http://localhost/news.xml";
        // The tag names here (entry, summary, id, updated, thumbnail) and the ISO date form come
        // from the parser's settings, not from RSS 2.0.
        assertEquals(2, parse(new RssConfigParser(RuntimeEnvironment.getApplication(), feed), "<feed><entry><title>A</title>"
                + "<summary>&lt;i&gt;Intro&lt;/i&gt;</summary><id>http://localhost/a</id><updated>2015-06-01T10:00:00Z</updated>"
                + "<content>&lt;iframe src=\"v\" width=\"640\" height=\"360\"&gt;&lt;/iframe&gt;&lt;p style=\"color:red;width: 500px;\"&gt;x&lt;/p&gt;"
                + "&lt;object&gt;o&lt;/object&gt;</content><thumbnail>http://localhost/a.png</thumbnail></entry>"
                + "<entry><title>B</title><summary>b</summary><updated>2015-05-31T10:00:00+02:00</updated></entry></feed>"));
        // The content is cleaned. The iframe width 640 becomes 240 and its height is dropped, the
        // width rule is removed from the style, and the object element goes. A thumbnail fills
        // thumbnail_url while image_url stays null. Entry B, with no content, stores an empty
        // string rather than null.
        assertEquals("http://localhost/a".hashCode() + "|A|Intro|<iframe src=\"v\" width=\"240\"></iframe><p style=\"color:red;\">x</p>"
                + "|http://localhost/a|1433152800000|null|http://localhost/a.png\n"
                + "B".hashCode() + "|B|b||null|1433059200000|null|null\n", rows(feed));
        // As with the standard parser, an entry whose date cannot be read still counts as
        // inserted.
        assertEquals(1, parse(new RssConfigParser(RuntimeEnvironment.getApplication(), feed), "<feed><entry><title>C</title><updated>today</updated></entry></feed>"));
    }
}
