/*
 * Tests MapListFragment, which builds its list from one text row rather than from a table of maps.
 * The open helper stores that text in Texts under a given foreign id and refreshes
 * StringResources. It then hosts the fragment in GOOneFragmentActivity with that id as
 * PARTIAL_LIST_ID. The text has sections separated by ';', each "Section:" followed by
 * comma-separated "id/kind/title" entries. In these texts only kind G entries become rows, and a
 * section's header shows on the first row kept from it. A tap opens GoogleMapActivity for the
 * entry's id.
 */
package com.allevan.android.goevent.modules.base.maplist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The maps list, hosted as the "maps/&lt;id&gt;" link hosts it: its text lists the maps by section.
 */
public class MapListFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheVenueMapsBySectionAndATapOpensOne() {
        // Worked: of the five entries only 5, 6 and 8 have kind G, giving three rows; Site's
        // header moves onto Bars because Site plan (M) and 9/X are dropped.
        View list = open(20102, "Stages:5/G/Main stages,6/G/Tents;Site:7/M/Site plan,8/G/Bars,9/X");
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertEquals(3, rows.getCount());
        assertEquals("Stages|Main stages|", texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals("Tents|", texts(rows.getAdapter().getView(1, null, rows)));
        assertEquals("Site|Bars|", texts(rows.getAdapter().getView(2, null, rows)));

        // Tapping row 1 (Tents, id 6) starts GoogleMapActivity with 6 as the venues tag id and
        // PRESENT_AS_MODAL set.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        // The started map intent is recorded on the application's shadow, not on the host
        // activity's.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(6, map.getIntExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", 0));
        assertEquals(true, map.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowShowsTheDesignImageThatAnUpdateDelivered() throws Exception {
        // A 3x2 PNG is written under the design path with the file name the row looks up; a
        // drawable width of 3 shows that this file was loaded.
        File design = new File(AppUtils.getDesignPath(app));
        design.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(design, "maps_googlemap_default.png"))) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ListView rows = (ListView) open(20104, "Stages:5/G/Main stages").findViewById(android.R.id.list);
        ImageView image = ((ListCellView) rows.getAdapter().getView(0, null, rows)).getImageView();
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutVenueMapsTheListIsEmpty() {
        // The only entry has kind M, so no rows are produced.
        View list = open(20103, "Site:7/M/Site plan");
        assertEquals(View.GONE, list.findViewById(android.R.id.list).getVisibility());
        StatefulView state = (StatefulView) list.findViewById(R.id.stateful_view);
        // With no rows the list is hidden, and the stateful view reports the state value 667 and
        // shows only its empty message.
        assertEquals(667, state.getState());
        assertEquals("No map available|", texts(state));
    }

    private View open(int textId, String text) {
        // Parameters bind the id and the text; StringResources is refreshed after the insert so
        // the new row is visible to it.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Texts (foreign_id, type, value) VALUES (?, 0, ?)", new Object[] { textId, text });
        StringResources.getInstance(app).refresh(app);
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.fragment.PARTIAL_LIST_ID", textId);
        // The metrics name mirrors the "/maps/<id>" path the link would use.
        args.putString("com.allevan.android.goevent.fragment.METRICS_NAME", "/maps/" + textId);
        Intent intent = new Intent(app, GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, MapListFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, args);
        GOOneFragmentActivity host = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, so the list is filled before the fragment's
        // view is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getFragment().getView();
    }

    /**
     * Collects visible, non-empty TextView texts depth-first, each followed by '|'; a hidden group
     * is skipped with all its children, so "Stages|Main stages|" is the section header, then the
     * title, with empty labels left out.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }
}
