package com.allevan.android.goevent.goframework;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Ties sync events to a cursor loader. Each first-time sync start, finish or error restarts the
 * loader. A toast that can't be shown while the fragment is hidden or paused is held in
 * pendingAction.
 */
public abstract class CursorLoaderFragment extends SyncFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private boolean hasLoaded = false;
    /**
     * 0 means nothing pending, 1 means a new-items toast with its count in newItemCount, and -1
     * means an error toast. It is reset to 0 once the toast is shown. A later deferral replaces an
     * earlier one.
     */
    private int pendingAction = 0;
    private int newItemCount = 0;
    /**
     * Added to the first visible position after a cursor swap, so 0 keeps the same top row.
     */
    private int listScrollOffset = 0;
    private LoadState loadState = LoadState.NONE;

    /**
     * Display the appropriate error message if needed. Swap the adapter cursor when the loader finishes.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Once set, onSyncStarted stops restarting the loader.
        hasLoaded = true;
        final StatefulView view = getStatefulView();
        final ListView listView = getListView();

        if (view != null && listView != null) {
            if (cursor != null && cursor.getCount() != 0) {
                // The data was loaded after a sync error: show the error now or
                // the next time the fragment is resumed
                if (LoadState.ERROR.equals(loadState)) {
                    if (isShown() && !paused) {
                        showErrorToast();
                    } else {
                        // Shown later by onResume or applyPendingUpdate.
                        pendingAction = -1;
                    }
                }
                // We have no reason to be in a loading state after we found data
                loadState = LoadState.NONE;
                // we found data showing the panel is not necessary
                view.setState(StatefulView.STATE_CONTENT);
                listView.setVisibility(android.view.View.VISIBLE);
            } else {
                // Display the error or loading state
                view.setState(loadState.equals(LoadState.NONE) ?
                        StatefulView.STATE_EMPTY : loadState.viewState);
                listView.setVisibility(android.view.View.GONE);
            }
        }

        CursorAdapter adapter = getAdapter();
        if (adapter != null) {
            // we store how many item there was before updating the adapter
            int oldCount = adapter.getCount();
            // The old count was read before this swap because the swap changes what getCount
            // reports.
            adapter.swapCursor(cursor);

            // Restores position only if rows were already shown. For example, first visible row 12
            // with offset 2 selects row 14.
            if (oldCount != 0 && listView != null) {
                // Maintain the index & offset
                listView.setSelection(listView.getFirstVisiblePosition() + listScrollOffset);
            }
        }
    }

    /**
     * We do not want to keep track of whether data has been loaded or not since the fragment
     * has been stopped, we reset the load status.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must be cleared before the super call. SyncFragment.onActivityCreated replays the stored
        // flags into onSyncStarted, which restarts the loader only while hasLoaded is false.
        hasLoaded = false;
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * display a message if a sync has ended since the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isShown()) {
            // Pending toasts wait here until the fragment is shown.
            if (pendingAction == 1) {
                showNewItemsToast(newItemCount);
                pendingAction = 0;
            } else if (pendingAction == -1) {
                showErrorToast();
                pendingAction = 0;
            }
        }
    }

    /**
     * Shows a toast to indicate how many items have been loaded.
     *
     * @param count Number of new items.
     */
    private void showNewItemsToast(int count) {
        AppUtils.showShortToast(getActivity().getApplicationContext(),
                getNewItemsMessage(count), "DEFAULT_BACKGROUND");
    }

    /**
     * Shows a toast to indicate that an error occurred.
     */
    private void showErrorToast() {
        AppUtils.showShortToast(getActivity().getApplicationContext(),
                getErrorMessage(), "ERROR_DEFAULT");
    }

    @Override
    protected final void onSyncStarted(boolean firstTime, Bundle extras) {
        super.onSyncStarted(firstTime, extras);
        // if the loader has not launched perform a loading.
        if (!hasLoaded && firstTime) {
            // A detached fragment has no activity and so no loader manager. Only the first start
            // before any completed load restarts the loader. Later loads come from finish or error
            // events.
            if (getActivity() != null) {
                loadState = LoadState.LOADING;
                getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
            }
        }
    }

    @Override
    protected final void onSyncFinished(boolean firstTime, Bundle extras) {
        super.onSyncFinished(firstTime, extras);

        if (firstTime && getActivity() != null) {
            // A finished sync drops LOADING or ERROR, so an empty result shows the plain empty
            // state.
            loadState = LoadState.NONE;
            // the finish has new items
            if (extras.containsKey("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS")) {
                int newItems = extras.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS");
                // If the fragment is showing, display an toast
                if (isShown() && !paused) {
                    showNewItemsToast(newItems);
                } else { // Else put in pending to show the toast at the next resume
                    newItemCount = newItems;
                    // Only the latest count is kept, and a later error deferral replaces this one.
                    pendingAction = 1;
                }

                // Forward the number of new items into the loader
                final Bundle bundle = new Bundle();
                // The count goes into the loader arguments so the loader receives it.
                bundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", newItems);
                // Re-launch the loader with the arguments.
                getActivity().getLoaderManager().restartLoader(getLoaderId(), bundle, this);
            } else {
                // Re-launch the loader.
                getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
            }
        }
    }

    /**
     * Force the loader to render when an error occurs.
     */
    @Override
    protected final void onSyncError(boolean firstTime, Bundle extras) {
        super.onSyncError(firstTime, extras);

        if (firstTime && getActivity() != null) {
            // The replay from onActivityCreated restarts the loader without setting ERROR. That
            // way a stored error does not bring up a new error toast when data loads.
            if (!extras.getBoolean(SyncFragment.ON_ACTIVITY_CREATED)) {
                loadState = LoadState.ERROR;
            }
            // Force render the loader.
            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    /**
     * Releases the adapter's cursor when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Unlike onLoadFinished, this expects getAdapter to return non-null.
        getAdapter().swapCursor(null);
    }

    /**
     * @param index the listScrollOffset to set
     */
    public final void setListScrollOffset(int index) {
        // Rows added to the first visible position when the list is restored after a reload.
        this.listScrollOffset = index;
    }

    @Override
    protected final boolean shouldRetainInstance() {
        // SyncFragment.onCreate passes this to setRetainInstance. Retaining keeps hasLoaded,
        // pendingAction and loadState across configuration changes.
        return true;
    }

    @Override
    public final void applyPendingUpdate() {
        super.applyPendingUpdate();
        // Unlike onResume, this also requires the fragment not to be paused.
        if (isShown() && !paused) {
            if (pendingAction == 1) {
                showNewItemsToast(newItemCount);
                pendingAction = 0;
            } else if (pendingAction == -1) {
                showErrorToast();
                pendingAction = 0;
            }
        }
    }

    /**
     * Returns the loader's id that should be used to handle data updating calls from the activity
     *
     * @return the loader's id
     */
    protected abstract int getLoaderId();

    /**
     * Returns the adapter that will allow the fragment to layout each different item
     * based on the data
     *
     * @return the loader's dedicated CursorAdapter
     */
    protected abstract CursorAdapter getAdapter();

    /**
     * Returns a translated message that tells how many new items have been loaded.
     *
     * @param newItemsCount Number of new items.
     * @return The update message
     */
    protected abstract String getNewItemsMessage(int newItemsCount);

    /**
     * Returns a translated error message appropriate to the current fragment class.
     *
     * @return The error message
     */
    protected abstract String getErrorMessage();

    /**
     * Return the ListView
     *
     * @return the ListView
     */
    protected abstract ListView getListView();

    /**
     * Returns the StatefulView that should display when the list is empty
     *
     * @return the StatefulView that should display when the list is empty
     */
    protected abstract StatefulView getStatefulView();
}
