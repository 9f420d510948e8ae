package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.os.Bundle;

/**
 * An activity of the application that hosts its fragments.
 */
public interface BaseActivity {

	/** the name of the screen for the analytics */
	String getMetricsViewName();

	/** replaces the hosted fragment with a new one of the given class and arguments */
	Fragment replaceFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments);
}
