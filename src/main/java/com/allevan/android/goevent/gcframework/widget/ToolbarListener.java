package com.allevan.android.goevent.gcframework.widget;

import android.view.View;

/**
 * Fills a {@link GCToolbar} and is told when one of its items is selected.
 */
public interface ToolbarListener {

    void createToolbarOptions(GCToolbar toolbar);

    void onToolbarItemSelected(View view, int itemId);
}
