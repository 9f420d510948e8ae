package com.allevan.android.goevent.modules.googlemap;

import android.view.View;

/**
 * Given to the stylized action bar in GoogleMapActivity.onCreate; a click closes the map activity.
 */
final class FinishOnClickListener implements View.OnClickListener {

    /* ATTRIBUTES */

    /**
     * The Activity to finish when the stylized action bar is clicked.
     */
    private GoogleMapActivity activity;

    /* CONSTRUCTOR */

    /**
     * Constructor.
     *
     * @param activity The activity to finish when the stylized action bar is clicked.
     */
    FinishOnClickListener(final GoogleMapActivity activity) {
        this.activity = activity;
    }

    /* ACTION */

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
