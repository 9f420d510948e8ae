/*
 * Runs the launch screen. A retained SplashPubController drives the splash and pub views through
 * the SplashPubHost callbacks, which add views on the root frame. When the sequence is over, the
 * pub is hidden and the what's-on fragment is put into the content area. The controller gets this
 * activity on create and resume and loses it on destroy. Settings changes ask the home fragment to
 * show itself again, and an Intent in EXTRA_INTENT is started on first launch and on each new
 * intent.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.gcframework.widget.VisibilityListener;
import com.allevan.android.goevent.goframework.BaseActivity;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.SettingsListener;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.root.SplashPubController;
import com.allevan.android.goevent.root.SplashPubHost;
import com.allevan.android.livewire.R;

/**
 * The launcher: it goes through the splash and pub sequence, then shows the home
 * screen ("what's on"), and opens the Intent that a notification hands it.
 */
public class GOMainMobileActivity extends Activity implements SplashPubHost, BaseActivity, SettingsListener {

	/** the Intent to open once started, e.g. a reminder's detail screen */
	public static final String EXTRA_INTENT = "com.allevan.android.goevent.extra.INTENT";

	// ivars
	private SplashPubController controller;
	private FrameLayout root;
	private View splashView;
	private View pubView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_main);
		root = (FrameLayout) findViewById(R.id.main_root);

		// the controller outlives a configuration change
		controller = (SplashPubController) getLastNonConfigurationInstance();
		// After a rotation the controller comes back from onRetainNonConfigurationInstance, so the
		// splash and pub state carries on instead of restarting; it is null only on a fresh start.
		if (controller == null)
			controller = new SplashPubController();
		// The retained controller's host was cleared in onDestroy, so it must be pointed at this
		// instance again before processState.
		controller.activity = this;
		controller.processState();
		SettingsManager.getInstance(this).addListener(this);

		// This runs only on a fresh start: after a recreation the extra Intent was already
		// started, and starting it again would open its screen twice.
		if (savedInstanceState == null)
			startIntentExtra(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startIntentExtra(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.activity = this;
		controller.processState();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return controller;
	}

	@Override
	protected void onDestroy() {
		// The retained controller outlives this instance, so it is cleared here to hold no
		// destroyed activity; removing the listener pairs with the add in onCreate.
		controller.activity = null;
		SettingsManager.getInstance(this).removeListener(this);
		super.onDestroy();
	}

	/**
	 * A list shown here turned a favorite on: it joins "my festival"
	 */
	public void onFavoriteToggledOn() {
		AppUtils.showShortToast(this, getString(R.string.favorite_added), "DEFAULT_BACKGROUND");
	}

	private void startIntentExtra(Intent intent) {
		Intent target = intent.getParcelableExtra(EXTRA_INTENT);
		if (target != null)
			startActivity(target);
	}

	// ===========================================================
	// SplashPubHost
	// ===========================================================

	@Override
	public View getSplashscreenView() {
		return splashView;
	}

	@Override
	public View inflateSplashscreenView() {
		splashView = new View(this);
		splashView.setBackgroundColor(ColorResolver.getInstance(this).getColor("splash_background"));
		// The root is a FrameLayout, so the splash view, added last at full size, covers the
		// layout's own content.
		root.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return splashView;
	}

	@Override
	public View inflatePubView() {
		// Inflating with root as parent but not attached gives the pub the frame's layout params;
		// addView then attaches it once.
		pubView = getLayoutInflater().inflate(R.layout.go_pub, root, false);
		root.addView(pubView);
		return pubView;
	}

	@Override
	public View getPubView() {
		return pubView;
	}

	@Override
	public void onAllStateProcessed() {
		if (pubView != null)
			pubView.setVisibility(View.GONE);
		// the home: what's on, told that it shows once it is attached
		Fragment home = replaceFragment(WhatsOnFragment.class, null);
		// commit only schedules the transaction. Running it now attaches the fragment before
		// onShown, and the cast relies on WhatsOnFragment implementing VisibilityListener.
		getFragmentManager().executePendingTransactions();
		((VisibilityListener) home).onShown();
	}

	// ===========================================================
	// BaseActivity
	// ===========================================================

	@Override
	public String getMetricsViewName() {
		return "NO_ANALYTICS";
	}

	@Override
	public Fragment replaceFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
		// Arguments may be null; the new fragment replaces whatever sits in main_content.
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), arguments);
		getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		return fragment;
	}

	// ===========================================================
	// SettingsListener
	// ===========================================================

	@Override
	public void scheduleRefresh(boolean modelInvalidated) {
		// new data arrived, maybe on another thread: the home shows it anew
		root.post(new Runnable() {
			public void run() {
				// The fragment is looked up when the post runs, since the content may have
				// changed; a missing or non-listener fragment is skipped.
				Fragment home = getFragmentManager().findFragmentById(R.id.main_content);
				if (home instanceof VisibilityListener)
					((VisibilityListener) home).onShown();
			}
		});
	}
}
