package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Hosts one fragment as a modal over the screen it was opened from; with BLUR_BACKGROUND
 * that screen shows dimmed behind it.
 */
public class GOBlurModalOneFragmentActivity extends GOOneFragmentActivity {

	public static final String EXTRA_BLUR_BACKGROUND = "com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra(EXTRA_BLUR_BACKGROUND, false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setDimAmount(0.6f);
		}
	}
}
