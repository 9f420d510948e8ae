/*
 * Hosts a single fragment in a FrameLayout built in code with the id android.R.id.custom. onCreate
 * reads the fragment class and its arguments from the launching intent's extras and shows that
 * fragment. replaceFragment swaps another fragment into the same container. The analytics screen
 * name comes from whichever fragment currently fills that container, so getFragment must find it
 * there.
 */
package com.allevan.android.goevent.gcframework;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.BaseActivity;
import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * An activity that hosts one fragment, given by its class and arguments in the extras.
 * Presented as modal, it offers the "up" button that closes it.
 */
public class GCOneFragmentActivity extends Activity implements BaseActivity {

    public static final String EXTRA_CLASS = "com.allevan.android.goevent.activity.EXTRA_CLASS";
    public static final String EXTRA_ARGS = "com.allevan.android.goevent.activity.EXTRA_ARGS";
    public static final String EXTRA_PRESENT_AS_MODAL = "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL";

    /** the id of the fragment's container */
    protected static final int CONTENT_ID = android.R.id.custom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        setContentView(content);

        ActionBar actionBar = getActionBar();
        if (actionBar != null && getIntent().getBooleanExtra(EXTRA_PRESENT_AS_MODAL, false))
            actionBar.setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the hosted fragment on its own; reading the
        // extras again would replace it with a fresh instance that has no saved state.
        if (savedInstanceState == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_CLASS);
            // Without an EXTRA_CLASS extra, the container simply stays empty.
            if (fragmentClass != null)
                showFragment(fragmentClass, getIntent().getBundleExtra(EXTRA_ARGS));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** the hosted fragment */
    public Fragment getFragment() {
        return getFragmentManager().findFragmentById(CONTENT_ID);
    }

    @Override
    public Fragment replaceFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
        return showFragment(fragmentClass, arguments);
    }

    private Fragment showFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        // the arguments may be the shared Bundle.EMPTY: the fragment gets its own copy
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), arguments == null ? null : new Bundle(arguments));
        getFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commit();
        // Running the commit at once lets getFragment and getMetricsViewName see the new fragment
        // as soon as this method returns, not after a later pass of the main loop.
        getFragmentManager().executePendingTransactions();
        return fragment;
    }

    @Override
    public String getMetricsViewName() {
        Fragment fragment = getFragment();
        // A null fragment fails instanceof, so an empty container also yields NO_ANALYTICS, the
        // value that callers compare against before tracking.
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getMetricsViewName() : BaseFragment.NO_ANALYTICS;
    }
}
