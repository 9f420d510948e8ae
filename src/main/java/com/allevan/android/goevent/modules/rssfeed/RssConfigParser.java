/*
 * Parses a downloaded XML feed into rows of the RSS table, taking the item tag, each child tag
 * name and the date pattern from FeatureFlags rather than fixed RSS names. Each item becomes one
 * ContentValues row, keyed by a hash of its content URL or title and tagged with a hash of the
 * feed key as rss_type. All rows go to the content resolver in a single bulkInsert, and its count
 * is returned. RssService calls parseAndInsert with the HTTP body.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;

import com.allevan.android.goevent.gcframework.util.FeedParseException;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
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
 * RSS parser whose tag names and date format come from the feature settings.
 *
 */
public final class RssConfigParser
        extends RssParser {

    /**
     * Used only to look up the FeatureFlags that name the tags and the date format.
     */
    private Context context;
    /**
     * URL that RssService requests, via getFeedKey; its hash becomes the rss_type of every row.
     */
    private final String feedKey;

    public RssConfigParser(final Context context, final String feedKey) {
        this.context = context;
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
            // Any failure to build the parser or read the stream ends here as a FeedParseException
            // carrying only the cause's message.
            throw new FeedParseException(e.getMessage());
        }

        final FeatureFlags fs = FeatureFlags.getInstance(context);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                fs.getString("rss_item_date_format"),
                Locale.US);

        final LinkedList<ContentValues> rssItems = new LinkedList<ContentValues>();
        // Items are matched at any depth by the configured tag name; if no element has that tag,
        // an empty array is bulk-inserted.
        final NodeList entries = doc.getElementsByTagName(fs.getString("rss_items"));
        for (int e = 0; e < entries.getLength(); e++) {
            final ContentValues newRssValues = new ContentValues();
            final NodeList childNodes = entries.item(e).getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node node = childNodes.item(i);
                final String nodeName = node.getNodeName();

                // These are independent ifs, so if two settings name the same tag, a single child
                // fills several columns.
                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_title"))) {
                    newRssValues.put("title", AppUtils.getTextContent(node));
                }

                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_subtitle"))) {
                    newRssValues.put("subtitle", Html.fromHtml(AppUtils.getTextContent(node)).toString());
                }

                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_content"))) {
                    String content = AppUtils.getTextContent(node);

                    // Resize embedded iframes to fit and drop embedded objects.
                    content = content.replaceAll("iframe([^>]*)width=\"\\d+\"([^>]*)height=\"\\d+\"", "iframe$1width=\"240\"");
                    // Drops a width declaration from inline styles, for example
                    // style="color:red;width: 300px;" becomes style="color:red;". The line above
                    // turns an iframe's width and height pair into a single width of 240.
                    content = content.replaceAll("style=\"([^\">]*)width\\:\\s*[^;>\"]+;?([^\">]*)\"", "style=\"$1$2\"");
                    // The non-greedy match removes each object element on its own; since the dot
                    // does not match line breaks, an object element spread over several lines is
                    // left in place.
                    content = content.replaceAll("<object.*?</object>", "");

                    newRssValues.put("content", content);
                }

                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_content_url"))) {
                    newRssValues.put("content_url", AppUtils.getTextContent(node));
                }

                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_date"))) {
                    // The configured pattern has to be re-applied for each date because the end of
                    // this block switches the same formatter to the storage pattern.
                    dateFormat.applyPattern(fs.getString("rss_item_date_format"));
                    Date date = null;

                    try {
                        final String value = AppUtils.getTextContent(node);

                        date = dateFormat.parse(value);
                    } catch (final ParseException ignore) {
                    }

                    // A date that does not read leaves the item without one.
                    dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
                    // Dates are stored as yyyy-MM-dd HH:mm:ss, so ordering the text column matches
                    // time order.
                    if (date != null)
                        newRssValues.put("date", dateFormat.format(date));
                }

                if (nodeName.equalsIgnoreCase(fs.getString("rss_item_image_url"))) {
                    newRssValues.put("thumbnail_url", AppUtils.getTextContent(node));
                }
            }

            // An item without a content tag still gets an empty content string rather than no
            // content column.
            if (!newRssValues.containsKey("content")) {
                newRssValues.put("content", "");
            }

            final Object id = newRssValues.get("content_url");

            // The id is the hash of content_url when it is present, otherwise of title, so
            // fetching the same item again yields the same _id.
            newRssValues.put(
                    "_id",
                    (id == null) ? newRssValues.get("title").hashCode() : newRssValues.get("content_url").hashCode());

            // The absolute value of the hash is stored, for example a hash of -5 becomes 5.
            newRssValues.put("rss_type", Math.abs(feedKey.hashCode()));

            rssItems.add(newRssValues);
        }

        // Returns the number of rows the provider reports as inserted, which RssService passes on
        // as the count of new items.
        return contentResolver.bulkInsert(
                RssTable.CONTENT_URI,
                rssItems.toArray(new ContentValues[0]));
    }

    @Override
    public final String getFeedKey() {
        return feedKey;
    }
}
