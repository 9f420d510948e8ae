package com.allevan.android.goevent.gcframework;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.allevan.android.goevent.goframework.BaseActivity;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.Analytics;

/**
 * The base of the map screens. Presented as modal, it offers the "up" button that closes it; its
 * screen name goes to the analytics when it shows.
 */
public abstract class GCMapActivity extends Activity implements BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the map covers the whole window
        if (onFastBackgroundDrawingRequested())
            getWindow().setBackgroundDrawable(null);

        ActionBar actionBar = getActionBar();
        if (actionBar != null && getIntent().getBooleanExtra(GCOneFragmentActivity.EXTRA_PRESENT_AS_MODAL, false))
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String path = getMetricsViewName();
        if (path != null && !BaseFragment.NO_ANALYTICS.equals(path))
            Analytics.getInstance(this).trackPageView(path);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether the window can do without its background, its content covering it
     */
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }
}
