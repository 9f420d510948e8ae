/*
 * Parses a downloaded RSS document into rows of the RSS table using fixed tag names, one
 * ContentValues row per item element. Children map to the columns title, subtitle (description as
 * plain text), content, priority, content_url (from guid), date, image_url and thumbnail_url. The
 * row id hashes the content URL or the title, and rss_type hashes the feed key. All rows go to the
 * content resolver in a single bulkInsert, and the inserted count is returned to RssService.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.FeedParseException;
import com.allevan.android.goevent.goframework.provider.RssTable;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for standard RSS item tags.
 *
 */
public final class RssXmlParser
        extends RssParser {

    /**
     * URL that RssService requests; its hash becomes the rss_type of every row.
     */
    private final String feedKey;

    public RssXmlParser(final String feedKey) {
        this.feedKey = feedKey;
    }

    @Override
    public final int parseAndInsert(final InputStream inputStream, final ContentResolver contentResolver)
            throws FeedParseException {
        Document doc;
        try {
            // Read the XML document.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities of downloaded feeds unresolved where the parser allows it.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (final ParserConfigurationException ignore) {
            }
            final DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(inputStream);
        } catch (final Exception e) {
            // Any failure to build the parser or read the stream becomes a FeedParseException
            // carrying only the cause's message.
            throw new FeedParseException(e.getMessage());
        }

        // Reads the usual pubDate form (weekday name, day, month name, year, time and zone), with
        // English names through Locale.US.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "E, dd MMM yyyy HH:mm:ss ZZZ",
                Locale.US);

        final LinkedList<ContentValues> rssItems = new LinkedList<ContentValues>();
        // Matches item elements at any depth, in document order.
        final NodeList entries = doc.getElementsByTagName("item");
        for (int e = 0; e < entries.getLength(); e++) {
            final ContentValues newRssValues = new ContentValues();
            final NodeList childNodes = entries.item(e).getChildNodes();

            // The checks form an else-if chain, so each child fills at most one column, and a
            // repeated tag overwrites the earlier value.
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node node = childNodes.item(i);
                final String nodeName = node.getNodeName();

                if (nodeName.equalsIgnoreCase("title")) {
                    String value = AppUtils.getTextContent(node);
                    // Missing text becomes an empty string for title, subtitle and content, so
                    // these columns are never null when their tag is present.
                    if (value == null) {
                        value = "";
                    }

                    newRssValues.put("title", value);
                } else if (nodeName.equalsIgnoreCase("description")) {
                    String value = AppUtils.getTextContent(node);
                    if (value == null) {
                        value = "";
                    } else {
                        // Converts the description's HTML to plain text, for example turning bold
                        // markup and an encoded ampersand into plain words and a literal &.
                        value = Html.fromHtml(value).toString();
                    }

                    newRssValues.put("subtitle", value);
                } else if (nodeName.equalsIgnoreCase("content")) {
                    String value = AppUtils.getTextContent(node);

                    if (value == null) {
                        value = "";
                    }

                    newRssValues.put("content", value);
                } else if (nodeName.equalsIgnoreCase("priority")) {
                    newRssValues.put("priority", AppUtils.getTextContent(node));
                } else if (nodeName.equalsIgnoreCase("guid")) {
                    newRssValues.put("content_url", AppUtils.getTextContent(node));
                } else if (nodeName.equalsIgnoreCase("pubDate")) {
                    // Re-applied for each date because the end of this block switches the
                    // formatter to the storage pattern.
                    dateFormat.applyPattern("E, dd MMM yyyy HH:mm:ss ZZZ");

                    Date date = null;

                    try {
                        final String value = AppUtils.getTextContent(node);

                        date = dateFormat.parse(value);
                    } catch (final ParseException ignore) {
                    }

                    // A date that does not read leaves the item without one.
                    dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                    // Dates are stored as yyyy-MM-dd HH:mm:ss, the text form the list sorts on.
                    if (date != null)
                        newRssValues.put("date", dateFormat.format(date));
                } else if (nodeName.equalsIgnoreCase("image")) {
                    newRssValues.put("image_url", AppUtils.getTextContent(node));
                } else if (nodeName.equalsIgnoreCase("thumbnail")) {
                    newRssValues.put("thumbnail_url", AppUtils.getTextContent(node));
                }
            }

            final Object id = newRssValues.get("content_url");

            // The id is the hash of content_url when guid is present, otherwise of title, so the
            // same item fetched again gets the same _id.
            newRssValues.put(
                    "_id",
                    (id == null) ? newRssValues.get("title").hashCode() : newRssValues.get("content_url").hashCode());

            // The absolute value of the hash is stored, for example a hash of -5 becomes 5.
            newRssValues.put("rss_type", Math.abs(feedKey.hashCode()));

            rssItems.add(newRssValues);
        }

        // Returns the number of rows the provider reports as inserted.
        return contentResolver.bulkInsert(
                RssTable.CONTENT_URI,
                rssItems.toArray(new ContentValues[0]));
    }

    @Override
    public final String getFeedKey() {
        return feedKey;
    }
}
