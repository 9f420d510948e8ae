/*
 * Drives a list screen built on CursorLoaderFragment through its sync cycle. The test takes the
 * ResultReceiver that each sync service start carries and sends it statuses by hand. It then
 * checks the stateful view's state, the pull-to-refresh spinner, the list rows and the toasts. The
 * loader reads the static row count each time it starts, so the test sets that count before the
 * successful report that precedes the two-row check.
 */
package com.allevan.android.goevent.goframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CursorLoaderFragmentTest extends AppTestCase {

    /** A list screen on the sync bases, as the app's lists are: its rows are the test's */
    public static class ListScreen extends CursorLoaderFragment {
        /**
         * This is static so the test can change what the next load returns; it starts at 0, so the
         * first loads are empty.
         */
        static int rows;
        CursorAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, new String[] { "title" }, new int[] { android.R.id.text1 }, 0);
            View view = inflateView(inflater, R.layout.go_list_with_refresh, container);
            ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
            return view;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new Loader<Cursor>(getActivity()) {
                @Override
                protected void onStartLoading() {
                    // Each start builds a fresh cursor with rows rows, ids from 0, and delivers it
                    // at once without a background thread.
                    MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title" });
                    for (int i = 0; i < rows; i++)
                        cursor.addRow(new Object[] { i, "Row " + i });
                    deliverResult(cursor);
                }
            };
        }

        /**
         * These are the hooks CursorLoaderFragment asks for: the sync it starts, loader id 1, the
         * adapter to fill, and the toast texts for new items and failure.
         */
        @Override protected Intent getSyncIntent() { return new Intent(getActivity(), GCSyncService.class); }
        @Override protected boolean isSyncEnabled() { return true; }
        @Override protected int getLoaderId() { return 1; }
        @Override protected CursorAdapter getAdapter() { return adapter; }
        @Override protected String getNewItemsMessage(int count) { return count + " new"; }
        @Override protected String getErrorMessage() { return "Failed"; }
        @Override protected ListView getListView() { return getView().findViewById(android.R.id.list); }
        @Override protected StatefulView getStatefulView() { return getView().findViewById(R.id.stateful_view); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theScreenFollowsItsSyncAndPullToRefreshReloads() throws Exception {
        Intent intent = new Intent(app, GOOneFragmentActivity.class).putExtra(GCOneFragmentActivity.EXTRA_CLASS, ListScreen.class);
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        ListScreen screen = (ListScreen) activity.getFragment();
        StatefulView states = screen.getStatefulView();
        // Opening the screen started a sync, and its receiver is how the test plays the part of
        // the service.
        ResultReceiver receiver = startedSync();

        // Status 48879 puts the view in loading; 57005, with no rows yet, puts it in error.
        report(receiver, 48879, Bundle.EMPTY);
        assertEquals(StatefulView.STATE_LOADING, states.getState());
        report(receiver, 57005, Bundle.EMPTY);
        assertEquals(StatefulView.STATE_ERROR, states.getState());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_to_refresh);
        // The refresh listener is private in SwipeRefreshLayout; reading it by reflection lets the
        // test fire a pull without touch events.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        // Each refresh starts a new sync, so the receiver must be taken again.
        receiver = startedSync();
        report(receiver, 51966, Bundle.EMPTY);
        // Status 51966 with zero rows shows the empty state and stops the spinner.
        assertEquals(StatefulView.STATE_EMPTY, states.getState());
        assertFalse(swipe.isRefreshing());

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        receiver = startedSync();
        // The count is set before the report, because the reload that follows 51966 is what reads
        // the row count.
        ListScreen.rows = 2;
        Bundle extras = new Bundle();
        // The new-item count in the extras feeds getNewItemsMessage, hence the toast "2 new".
        extras.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", 2);
        report(receiver, 51966, extras);
        assertEquals(StatefulView.STATE_CONTENT, states.getState());
        assertEquals(2, screen.getListView().getCount());
        assertEquals("2 new", toastText());

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        report(startedSync(), 57005, Bundle.EMPTY);
        // Once rows are shown, a failure leaves the content in place and only toasts the error
        // text.
        assertEquals(StatefulView.STATE_CONTENT, states.getState());
        assertEquals("Failed", toastText());
    }

    /**
     * Skips other started services until the sync one, then returns the receiver it carries in
     * EXTRA_STATUS_RECEIVER.
     */
    private ResultReceiver startedSync() {
        Intent service;
        do
            service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(GCSyncService.class.getName()));
        return service.getParcelableExtra(GCSyncService.EXTRA_STATUS_RECEIVER);
    }

    private static void report(ResultReceiver receiver, int status, Bundle extras) {
        receiver.send(status, extras);
        // Running the main looper until idle delivers whatever the send posted there, so states
        // are checked after the screen has reacted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        // The latest toast's text is read from the TextView R.id.text inside the toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
