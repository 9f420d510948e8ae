package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

/**
 * The application's default host of one fragment.
 */
public class GOOneFragmentActivity extends GCOneFragmentActivity {
}
