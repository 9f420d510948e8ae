package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.ParserException;
import com.allevan.android.goevent.gcframework.util.StreamParser;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.provider.AlbumsContentProvider;
import com.allevan.android.goevent.goframework.provider.PhotosContentProvider;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.livewire.R;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class PhotosTest extends AppTestCase {

    private static final String ROOT = ServerUrls.ROOT_URL;
    private static final String ALBUMS = "<albums><album id=\"a1\" title=\"Main stage\" subtitle=\"Friday\" image=\"" + ROOT
            + "img/cover.png\" canUpload=\"true\" nbPhotos=\"2\"/><album id=\"\" title=\"x\" subtitle=\"x\" image=\"x\"/></albums>";
    private static final String PHOTOS = "<photos><photo id=\"11\" title=\"Opening\" copyright=\"Ann\" photoURL=\"" + ROOT
            + "img/p1.png\" thumbnailURL=\"" + ROOT + "img/p1.png\" datetime=\"2024-07-12\"/><photo id=\"12\" title=\"Encore\""
            + " copyright=\"Bob\" photoURL=\"" + ROOT + "img/gone.png\" thumbnailURL=\"\" datetime=\"2024-07-13\"/></photos>";

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private Path folder;

    /** The content server with the album list, the photos of album a1 and two images */
    private void serve(String albums) throws Exception {
        folder = Files.createTempDirectory("photos");
        Files.createDirectories(folder.resolve("albums"));
        Files.createDirectories(folder.resolve("img"));
        if (albums != null)
            Files.write(folder.resolve("albums.xml"), albums.getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("albums/a1.xml"), PHOTOS.getBytes(StandardCharsets.UTF_8));
        for (String name : new String[] {"cover.png", "p1.png"})
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("img/" + name).toFile());
        server = ContentServer.start(folder, Uri.parse(ROOT).getPort());
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Hosts a screen as DeepLinks does, then runs the services it started */
    private GCOneFragmentActivity open(Intent intent) throws Exception {
        GCOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        runServices();
        return activity;
    }

    private GCOneFragmentActivity openAlbums() throws Exception {
        return open(new Intent(app, GOOneFragmentActivity.class).putExtra(GCOneFragmentActivity.EXTRA_CLASS, AlbumsFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, Bundle.EMPTY));
    }

    /** The screen that the last tap opened */
    private GCOneFragmentActivity follow() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    private void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
                    .create().handleIntent();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static void tap(Activity activity, int position) throws Exception {
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
    }

    private static StatefulView state(Activity activity) {
        return activity.findViewById(R.id.stateful_view);
    }

    @Test
    public void albumsAreSyncedAndATapOpensTheAlbum() throws Exception {
        serve(ALBUMS);
        GCOneFragmentActivity activity = openAlbums();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(666, state(activity).getState());
        ListCellView cell = (ListCellView) list.getAdapter().getView(0, null, list);
        assertEquals("Main stage", cell.getTitleView().getText().toString());
        assertEquals("Friday\n2 photos", cell.getSubtitleView().getText().toString());
        waitFor(() -> cell.getImageView().isLoaded());

        tap(activity, 0);
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(AlbumPhotosFragment.class, next.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Bundle args = next.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS);
        assertEquals("Main stage", args.getString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE"));
        assertEquals("a1", args.getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"));
        assertTrue(args.getBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD"));
    }

    @Test
    public void albumsShowTheEmptyAndErrorStates() throws Exception {
        serve("<albums/>");
        GCOneFragmentActivity empty = openAlbums();
        waitFor(() -> state(empty).getState() == 667);
        server.stop();

        serve(null);
        GCOneFragmentActivity error = openAlbums();
        waitFor(() -> state(error).getState() == 668);
        assertEquals(View.GONE, error.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void albumPhotosAreSyncedAndATapOpensTheViewer() throws Exception {
        serve(ALBUMS);
        GCOneFragmentActivity albums = openAlbums();
        tap(albums, 0);
        GCOneFragmentActivity photos = follow();
        assertEquals("Main stage", photos.getTitle().toString());
        ListView list = photos.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ListCellView cell = (ListCellView) list.getAdapter().getView(1, null, list);
        assertEquals("Encore", cell.getTitleView().getText().toString());
        assertEquals("Bob", cell.getSubtitleView().getText().toString());

        tap(photos, 1);
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(PhotoPagerFragment.class, next.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(1, next.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION"));
    }

    @Test
    public void theViewerSwipesShowsTheInfoBarAndLoadsEachPhoto() throws Exception {
        serve(ALBUMS);
        tap(openAlbums(), 0);
        tap(follow(), 1);
        GCOneFragmentActivity viewer = follow();
        PhotoPagerFragment fragment = (PhotoPagerFragment) viewer.getFragment();
        ViewPager pager = viewer.findViewById(R.id.paged_view);
        waitFor(() -> fragment.pagerAdapter != null && pager.getChildCount() == 2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Encore", fragment.titleView.getText().toString());
        assertEquals("Bob", fragment.subtitleView.getText().toString());
        assertFalse(fragment.subtitle2View.getText().toString().isEmpty());

        // page 0 loads its photo, page 1's photo is missing on the server
        waitFor(() -> pageStates(pager));

        pager.setCurrentItem(0);
        assertEquals("Opening", fragment.titleView.getText().toString());
        assertEquals("Ann", fragment.subtitleView.getText().toString());

        assertEquals(View.VISIBLE, fragment.infoContainer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, fragment.infoContainer.getVisibility());
        viewer.findViewById(R.id.container).performClick();
        assertEquals(View.VISIBLE, fragment.infoContainer.getVisibility());
        viewer.findViewById(R.id.container).performClick();
        assertEquals(View.GONE, fragment.infoContainer.getVisibility());
    }

    /** One page shows its photo, the other its error */
    private static boolean pageStates(ViewPager pager) {
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            shown.add(((PhotoPageViewHolder) pager.getChildAt(i).getTag()).statefulView.getState());
        return shown.equals(new HashSet<>(Arrays.asList(666, 668)));
    }

    @Test
    public void anUploadNeedsATitleAndACopyrightAndIsPosted() throws Exception {
        serve(ALBUMS);
        tap(openAlbums(), 0);
        GCOneFragmentActivity photos = follow();
        shadowOf(photos).clickMenuItem(R.id.photo_upload);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = folder.resolve("img/p1.png").toFile();
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        PhotoSendActivity send = Robolectric.buildActivity(PhotoSendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(photo.getPath(), send.photoPath);

        send.titleEdit.setText("  ");
        send.copyrightEdit.setText("Ann");
        assertEquals("Please enter a title and a copyright", clickSend(send));
        send.titleEdit.setText(new String(new char[201]).replace('\0', 't'));
        assertEquals("The title may be 200 characters long at most, the copyright 50", clickSend(send));
        send.titleEdit.setText("Sunset");
        send.copyrightEdit.setText(new String(new char[51]).replace('\0', 'c'));
        assertEquals("The title may be 200 characters long at most, the copyright 50", clickSend(send));
        assertNull(shadowOf(app).peekNextStartedService());

        send.copyrightEdit.setText("Ann");
        assertEquals("Your photo is being sent", clickSend(send));
        assertTrue(send.isFinishing());
        runServices();
        List<String> posts = server.posts("photos/upload");
        assertEquals(1, posts.size());
        for (String part : new String[] {"name=\"album_id\"", "a1", "name=\"title\"", "Sunset", "name=\"copyright\"", "Ann", "name=\"photo\"", "PNG"})
            assertTrue(part, posts.get(0).contains(part));
    }

    private static String clickSend(PhotoSendActivity send) {
        send.findViewById(R.id.photo_send).performClick();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theParsersNeedTheirAttributesAndDefaultTheRest() throws Exception {
        ContentResolver cr = app.getContentResolver();
        // id="" is skipped; canUpload, canComment and nbPhotos default to false, false and 0
        assertEquals(1, parse(new AlbumXmlParser(), ALBUMS.replace(" canUpload=\"true\" nbPhotos=\"2\"", ""), cr));
        Cursor c = cr.query(AlbumsContentProvider.ALBUM_CONTENT_URI, AlbumsQuery.PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        int id = c.getInt(0);
        assertEquals(0, c.getInt(5) + c.getInt(6) + c.getInt(7));
        c.close();
        // an album synced again keeps its _id
        parse(new AlbumXmlParser(), ALBUMS, cr);
        c = cr.query(AlbumsContentProvider.ALBUM_CONTENT_URI, AlbumsQuery.PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(id, c.getInt(0));
        assertEquals(2, c.getInt(5));
        c.close();

        for (String attribute : new String[] {"id", "title", "subtitle", "image"})
            assertMissing(new AlbumXmlParser(), "<albums><album id=\"a\" title=\"t\" subtitle=\"s\" image=\"i\"/></albums>", attribute, cr);
        for (String attribute : new String[] {"id", "title", "copyright", "photoURL", "thumbnailURL", "datetime"})
            assertMissing(new AlbumPhotosXmlParser(id), PHOTOS, attribute, cr);
        try {
            parse(new AlbumXmlParser(), "<albums>", cr);
            fail("not XML");
        } catch (ParserException expected) {
        }

        assertEquals(2, parse(new AlbumPhotosXmlParser(id), PHOTOS, cr));
        c = cr.query(PhotosContentProvider.getOnePhotoContentUri(id), PhotosQuery.PROJECTION, null, null, "sort_order ASC");
        assertEquals(2, c.getCount());
        c.close();
    }

    private static int parse(StreamParser parser, String xml, ContentResolver cr) throws ParserException {
        return parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), cr);
    }

    private static void assertMissing(StreamParser parser, String xml, String attribute, ContentResolver cr) throws ParserException {
        try {
            parse(parser, xml.replaceAll(" " + attribute + "=\"[^\"]*\"", ""), cr);
            fail(attribute + " is required");
        } catch (NullPointerException expected) {
        }
    }
}
