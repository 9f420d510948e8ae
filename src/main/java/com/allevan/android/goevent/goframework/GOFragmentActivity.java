package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * The base of the application's activities that show their own layout.
 */
public class GOFragmentActivity extends Activity implements BaseActivity {

	@Override
	public String getMetricsViewName() {
		return BaseFragment.NO_ANALYTICS;
	}

	@Override
	public Fragment replaceFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
		return null;
	}
}
