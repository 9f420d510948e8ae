package com.allevan.android.goevent.modules.timeline;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;

/**
 * Hosts the timeline. The timeline module is not part of this project.
 */
public class TimelineActivity extends GCOneFragmentActivity {
}
