package com.allevan.android.goevent.goframework.util;

import android.app.Fragment;
import android.os.Bundle;

import com.allevan.android.goevent.deeplinks.IntentTarget;
import com.allevan.android.goevent.goframework.TabsFragment;

/**
 * Builds the target of a screen made of tabs.
 */
public final class TabFragmentHelper {

	private TabFragmentHelper() {
	}

	/**
	 * A tabs screen with one tab per class, under the given titles
	 */
	public static IntentTarget createTabs(String[] titles, Class<? extends Fragment>[] classes) {
		Bundle args = new Bundle();
		args.putStringArray(TabsFragment.ARG_TITLES, titles);
		args.putSerializable(TabsFragment.ARG_CLASSES, classes);
		return new IntentTarget(TabsFragment.class, args);
	}
}
