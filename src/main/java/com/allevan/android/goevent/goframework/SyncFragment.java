/*
 * Base fragment that starts a sync service and turns the status codes sent to onSyncStatus into
 * calls to onSyncStarted, onSyncError and onSyncFinished, which subclasses override. onSyncStatus
 * keeps a bit set of current states in syncStatus.flags (2 running, 4 error, 8 finished). It
 * reports a state with firstTime true when its bit is newly set, and with false when a later
 * status clears it. onActivityCreated and reloadData replay the stored flags through
 * dispatchSyncStatus. An optional SwipeRefreshLayout starts reloadData, and its spinner is stopped
 * by the first error or finished report.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.util.SyncListener;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

public abstract class SyncFragment extends BaseFragment implements SyncListener {

    private static final String TAG = SyncFragment.class.getSimpleName();
    /**
     * Set in onPause and cleared in onResume; subclasses read it with isShown() to decide whether
     * to show a message now or defer it.
     */
    protected boolean paused = false;
    SwipeRefreshLayout swipeRefresh;
    private SyncStatus syncStatus;
    private AppUtils menuHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass decides retention; when it returns true, the same instance and its
        // syncStatus flags survive activity recreation.
        setRetainInstance(shouldRetainInstance());

        // Instantiate SyncStatus
        this.syncStatus = new SyncStatus();
        // Register this as SyncListener
        this.syncStatus.receiver.setListener(this);
        // The service starts only when sync is enabled and the intent is non-null; the receiver,
        // whose listener is this fragment, travels in the intent extra.
        if (isSyncEnabled()) {
            // Get reference to the SyncIntent
            Intent serviceIntent = getSyncIntent();
            // Call the service if it's not missing
            if (serviceIntent != null) {
                // Add the SyncStatus receiver to the SyncIntent
                serviceIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER",
                        this.syncStatus.receiver);
                getActivity().startService(serviceIntent);
            }
        }
    }

    @Override
    protected final View inflateView(LayoutInflater inflater, int viewLayoutId,
                                     ViewGroup container) {
        View view = super.inflateView(inflater, viewLayoutId, container);

        final View swipeView = view.findViewById(R.id.swipe_to_refresh);
        // Only a SwipeRefreshLayout with this id is wired; otherwise swipeRefresh stays null and
        // the error and finished hooks skip the spinner.
        if (swipeView != null && swipeView instanceof SwipeRefreshLayout) {
            this.swipeRefresh = (SwipeRefreshLayout) swipeView;
            this.swipeRefresh.setBackgroundColor(ColorResolver.getInstance(view.getContext()).
                    getColor("view_background"));
            this.swipeRefresh.setColorSchemeColors(ColorResolver.getInstance(view.getContext()).
                            getColor("text"),
                    ColorResolver.getInstance(view.getContext()).
                            getColor("list_cell_pressed"));
            // Pulling down turns the spinner on and calls reloadData; the first onSyncError or
            // onSyncFinished report turns it off.
            this.swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so that sync callbacks reaching a retained instance afterwards see
        // null and leave it alone.
        swipeRefresh = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    public static final String ON_ACTIVITY_CREATED = "com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ON_ACTIVITY_CREATED, true);
        // Replays the stored flags now that the activity exists; the ON_ACTIVITY_CREATED extra
        // lets overrides tell this replay apart from a live status report.
        dispatchSyncStatus(bundle);
    }

    /*
     * Status codes: 51966 = finished (flag 8), 48879 = running (flag 2), 57005 = error (flag 4).
     */
    @Override
    public final void onSyncStatus(int status, Bundle extras) {
        boolean startedFirstTime = false;
        boolean stoppedFirstTime = false;
        boolean errorFirstTime = false;

        // Works on a copy of the flags and stores it only at the end, so every test below sees the
        // state from before this call.
        int newStatus = syncStatus.flags;

        // Example: flags 2 (running) and a finished status. Bit 8 was clear, so stoppedFirstTime
        // is set and newStatus becomes 10. The running block then reports onSyncStarted(false) and
        // clears bit 2, leaving 8, and finally onSyncFinished(true) fires.
        if (status == 51966) {
            // Check if it's the first time this status occurs
            if ((newStatus & 8) == 0) {
                // Change the flag
                stoppedFirstTime = true;
            }
            newStatus |= 8;
        } else if ((newStatus & 8) != 0) {
            // Notify that the finished status is over
            onSyncFinished(false, extras);
            // Finished is no longer in the status
            newStatus &= (~8);
            stoppedFirstTime = false;
        }

        if (status == 48879) {
            // Check if it's the first time this status occurs
            if ((newStatus & 2) == 0) {
                // Change the flag
                startedFirstTime = true;
            }
            // Add the flag to current status
            newStatus |= 2;
        } else if ((newStatus & 2) != 0) {
            // Notify that the running status is over
            onSyncStarted(false, extras);
            // Running is no longer in the status
            newStatus &= (~2);
            startedFirstTime = false;
        }

        if (status == 57005) {
            // Check if it's the first time this status occurs
            if ((newStatus & 4) == 0) {
                // Change the flag
                errorFirstTime = true;
            }
            // Add the error
            newStatus |= 4;
        } else if ((newStatus & 4) != 0) {
            // Notify that the error status is over
            onSyncError(false, extras);
            // Error is no longer in the status
            newStatus &= (~4);
        }

        // When no bit was newly set, as with a repeated status or an unrecognised code,
        // onSyncStarted(true) is still called.
        if (!startedFirstTime && !stoppedFirstTime && !errorFirstTime) {
            onSyncStarted(true, extras);
        }
        // First-time reports go out in the order started, error, finished, after the reports above
        // that a state is over.
        if (startedFirstTime) {
            onSyncStarted(true, extras);
        }
        if (errorFirstTime) {
            onSyncError(true, extras);
        }
        if (stoppedFirstTime) {
            onSyncFinished(true, extras);
        }

        // Store the new flags in SyncStatus
        syncStatus.flags = newStatus;
    }

    /**
     * Always calls all three hooks, passing true only for states whose bit is set, so overrides
     * must check firstTime rather than rely on being called.
     */
    private void dispatchSyncStatus(Bundle input) {
        int currentStatus = syncStatus.flags;
        onSyncStarted((currentStatus & 2) != 0, input);
        onSyncError((currentStatus & 4) != 0, input);
        onSyncFinished((currentStatus & 8) != 0, input);
    }

    protected void onSyncStarted(boolean firstTime, Bundle extras) {
        if (this.menuHelper == null) {
            this.menuHelper = new AppUtils(getActivity());
        }
        // The options menu is rebuilt only while the fragment is shown and attached to an
        // activity.
        if (isShown()) {
            // Refresh the options menu
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    protected void onSyncError(boolean firstTime, Bundle extras) {
        // Only a newly raised error stops the swipe spinner; a report that the error is over
        // leaves it alone.
        if (firstTime) {
            // Handle swipeToRefresh
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    protected void onSyncFinished(boolean firstTime, Bundle extras) {
        if (firstTime)
        // Handle swipeToRefresh
        {
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Swaps in a fresh SyncStatus with this fragment as listener, replays its flags with an empty
     * bundle, then starts the service with the new receiver. Without an intent, only a log line is
     * written.
     */
    public final void reloadData() {
        Intent syncIntent = getSyncIntent();
        if (syncIntent != null) {
            syncStatus = new SyncStatus();
            syncStatus.receiver.setListener(this);
            dispatchSyncStatus(Bundle.EMPTY);
            syncIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER",
                    this.syncStatus.receiver);
            getActivity().startService(syncIntent);
        } else {
            Log.i(TAG, "reloadData in a context with no SyncingService called");
        }
    }

    protected abstract boolean shouldRetainInstance();

    protected abstract Intent getSyncIntent();

    protected abstract boolean isSyncEnabled();

    /**
     * Replaces the status object, so the next onSyncStatus starts from the new object's flags.
     */
    public final void resetSyncStatus() {
        this.syncStatus = new SyncStatus();
    }
}
