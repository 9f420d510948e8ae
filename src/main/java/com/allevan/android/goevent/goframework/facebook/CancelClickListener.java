/*
 * Click handler bound to one share fragment: a click finishes the activity that hosts it.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.view.View;

/**
 * Cancels the share: closes the screen without posting.
 */
final class CancelClickListener implements View.OnClickListener {

    private final FacebookShareFragment fragment;

    CancelClickListener(FacebookShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Only the host activity is finished here; the fragment's post task is left as it is.
        fragment.getActivity().finish();
    }
}
