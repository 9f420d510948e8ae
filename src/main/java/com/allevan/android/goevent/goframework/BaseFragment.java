package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.deeplinks.DeepLinks;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.Analytics;

/**
 * The base of the application's screens.
 *
 * A screen names itself for the analytics by overriding one of the path
 * hooks (they are one hook under the names the screens use); "NO_ANALYTICS"
 * keeps it untracked.
 */
public abstract class BaseFragment extends Fragment {

	/** the name of an untracked screen */
	public static final String NO_ANALYTICS = "NO_ANALYTICS";

	// ivars
	private boolean shown = true;

	/**
	 * Inflate the layout of the screen
	 */
	protected View inflateView(LayoutInflater inflater, int layoutId, ViewGroup container) {
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		String path = getMetricsViewName();
		if (path != null && !NO_ANALYTICS.equals(path))
			Analytics.getInstance(getActivity()).trackPageView(path);
	}

	/**
	 * Whether the screen is on display: resumed, visible and not hidden by its container
	 */
	public boolean isShown() {
		return shown && isResumed() && isVisible();
	}

	/** the container shows this screen again */
	public void notifyShown() {
		shown = true;
		applyPendingUpdate();
	}

	/** the container hides this screen */
	public void notifyHidden() {
		shown = false;
	}

	/**
	 * Apply the update that arrived while the screen was not shown
	 */
	public void applyPendingUpdate() {
	}

	/**
	 * Whether the screen keeps its state across a configuration change
	 */
	public boolean shouldRetainState() {
		return false;
	}

	public boolean isInOneFragmentActivity() {
		return getActivity() instanceof GCOneFragmentActivity;
	}

	public boolean onSearchRequested() {
		return false;
	}

	// ===========================================================
	// Analytics name
	// ===========================================================

	public String getMetricsViewName() {
		return NO_ANALYTICS;
	}

	// ===========================================================
	// Opening another screen: one helper under the names the screens use
	// ===========================================================

	/**
	 * Open a screen from a screen: the fragment is hosted in a GOOneFragmentActivity
	 */
	public static void openFragment(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		Activity activity = from.getActivity();
		if (activity != null && fragmentClass != null)
			activity.startActivity(DeepLinks.createFragmentIntentWithArgs(activity, fragmentClass, args));
	}

	public static void launch(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		openFragment(from, fragmentClass, args);
	}

	public static void openDetail(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		openFragment(from, fragmentClass, args);
	}

	public static void startFragment(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		openFragment(from, fragmentClass, args);
	}

	public static void showFragment(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		openFragment(from, fragmentClass, args);
	}

	public static void openItem(Fragment from, Class<? extends Fragment> fragmentClass, Bundle args) {
		openFragment(from, fragmentClass, args);
	}
}
