/*
 * Serves an RSS 2.0 feed from a temporary folder on the ServerUrls.ROOT_URL port and opens the RSS
 * list screen. It then runs the RssService that the screen starts by hand, and waits for the
 * loader before reading the list. serve starts one server per test and afterwards only rewrites
 * rss/feed.xml, so a later call changes what the next fetch sees; stopServer closes the server
 * after each test. The tests check ordering by publication date, the new-item toast counts, the
 * error state and its retry, and which screen a tap opens depending on whether an item has
 * content.
 */
package com.allevan.android.goevent.modules.rssfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.goframework.web.WebBrowserFragment;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.livewire.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import contentserver.ContentServer;

public class RssListFragmentTest extends AppTestCase {

    /**
     * The arguments are title, pubDate and content: %1$s reuses the title in the guid without
     * advancing the argument index. For example, "Page" gets a guid that ends in /Page.
     */
    static final String ITEM = "<item><title>%s</title><guid>http://localhost/%1$s</guid>"
            + "<pubDate>%s</pubDate><content>%s</content></item>";

    private Path folder;
    private ContentServer server;
    private Activity activity;

    /** Serve an RSS 2.0 feed of the given items */
    private void serve(String... items) throws Exception {
        // Only the first call creates the folder and starts the server; later calls reuse both.
        if (server == null) {
            folder = Files.createTempDirectory("feeds");
            Files.createDirectories(folder.resolve("rss"));
            server = ContentServer.start(folder, URI.create(ServerUrls.ROOT_URL).getPort());
        }
        // Files.write replaces any earlier feed, so each call serves exactly the items passed in.
        Files.write(folder.resolve("rss/feed.xml"), ("<rss version=\"2.0\"><channel>" + String.join("", items)
                + "</channel></rss>").getBytes("UTF-8"));
    }

    @After
    public void stopServer() {
        // The server is null when a test fails before serve is called.
        if (server != null)
            server.stop();
    }

    /** Open the "rss" link's screen as DeepLinks hosts it, and run the fetch it starts */
    private ListView open() throws Exception {
        Bundle args = new Bundle();
        // The feed type argument tells the screen to read RSS 2.0.
        args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", RssFeedType.RSS_2);
        activity = Robolectric.buildActivity(GOOneFragmentActivity.class, new Intent()
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, RssListFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, args)).setup().get();
        runService();
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private void runService() throws Exception {
        Intent intent;
        // Services other than RssService are skipped; if none was started, intent becomes null and
        // the loop throws.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!RssService.class.getName().equals(intent.getComponent().getClassName()));
        // onHandleIntent is called directly, so the fetch finishes on the test thread before the
        // loader is awaited.
        Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
        // the loader reads the provider off the main thread
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String title(ListView list, int position) {
        // A null convertView makes the adapter build a fresh cell, so no layout pass is needed to
        // read a row.
        return ((ListCellView) list.getAdapter().getView(position, null, list)).getTitleView().getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theListShowsTheFetchedItemsNewestFirstAndAFetchAddsOnlyTheNewOnes() throws Exception {
        serve(String.format(ITEM, "Old", "Mon, 01 Jun 2015 10:00:00 +0000", ""),
                String.format(ITEM, "Newer", "Tue, 02 Jun 2015 10:00:00 +0000", ""));
        ListView list = open();
        // Two items arrive and "Newer" is listed first by pubDate; the toast counts both as new.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Newer", title(list, 0));
        assertEquals("2 new items", toast());

        // The second feed repeats Old and adds Newest, so the list grows to 3 and the toast counts
        // only 1: the repeated item is not added again.
        serve(String.format(ITEM, "Old", "Mon, 01 Jun 2015 10:00:00 +0000", ""),
                String.format(ITEM, "Newest", "Wed, 03 Jun 2015 10:00:00 +0000", ""));
        ((RssListFragment) ((GOOneFragmentActivity) activity).getFragment()).reloadData();
        runService();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Newest", title(list, 0));
        assertEquals("1 new item", toast());
    }

    @Test
    public void aServerErrorShowsTheErrorStateAndMessageAndRetryFetchesAgain() throws Exception {
        serve();
        // The feed file is deleted after the server starts, so the fetch gets an error response.
        Files.delete(folder.resolve("rss/feed.xml"));
        ListView list = open();
        StatefulView state = (StatefulView) activity.findViewById(R.id.stateful_view);
        assertEquals(StatefulView.STATE_ERROR, state.getState());
        // The error title is compared with a string resource looked up through StringResources,
        // not with fixed text.
        assertEquals(StringResources.getInstance(activity).getText(50702), state.getErrorView().getTitleView().getText().toString());

        serve(String.format(ITEM, "Back", "Mon, 01 Jun 2015 10:00:00 +0000", ""));
        // The error view's third child is treated as the retry button, which starts a new fetch of
        // the now-restored feed.
        state.getErrorView().getChildAt(2).performClick();
        runService();
        assertEquals("Back", title(list, 0));
    }

    @Test
    public void aTapOpensTheItemOrTheWebPageOfAnItemWithoutContent() throws Exception {
        // The content is escaped inside the XML, so after parsing the item's content is the markup
        // <b>Body</b>. Story is newer, so it sits at position 0 and Page at position 1.
        serve(String.format(ITEM, "Page", "Mon, 01 Jun 2015 10:00:00 +0000", ""),
                String.format(ITEM, "Story", "Tue, 02 Jun 2015 10:00:00 +0000", "&lt;b&gt;Body&lt;/b&gt;"));
        ListView list = open();

        // Only the position matters for these taps, so no row view is passed.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssItemDetailsFragment.class, details.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Activity shown = Robolectric.buildActivity(GOOneFragmentActivity.class, details).setup().get();
        assertEquals("Story", ((TextView) shown.findViewById(R.id.rss_title)).getText().toString());
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.rss_content)).getLastLoadDataWithBaseURL().data.contains("<b>Body</b>"));

        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserFragment.class, page.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        shown = Robolectric.buildActivity(GOOneFragmentActivity.class, page).setup().get();
        // Page has empty content, so its tap opens the web browser fragment, whose root view is
        // the WebView. The test expects it to load the item's guid.
        assertEquals("http://localhost/Page", shadowOf((WebView) ((GOOneFragmentActivity) shown).getFragment().getView()).getLastLoadedUrl());
    }
}
