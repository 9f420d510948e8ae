/*
 * Static action-bar helper that places a close button at the right end of an activity's action bar
 * and sends its clicks to the caller's listener.
 */
package com.allevan.android.goevent.gcframework;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

/**
 * Action bar helpers of the application's activities.
 */
public final class GCFragmentActivity {

    private GCFragmentActivity() {
    }

    /**
     * Give the action bar the close button, which calls the listener
     */
    public static void stylizedActionBar(Activity activity, ActionBar actionBar, View.OnClickListener closeListener) {
        // An activity without an action bar (getActionBar() gave null) gets no button and no
        // error.
        if (actionBar != null) {
            ImageButton close = new ImageButton(activity);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setBackgroundColor(Color.TRANSPARENT);
            close.setOnClickListener(closeListener);
            actionBar.setCustomView(close, new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            // Without enabling custom display, the custom view set just above would stay hidden.
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
}
