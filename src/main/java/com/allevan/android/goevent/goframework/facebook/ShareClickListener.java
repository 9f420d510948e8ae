package com.allevan.android.goevent.goframework.facebook;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allevan.android.livewire.R;

/**
 * Adds the typed message to the ARGS Bundle and opens the session for publishing.
 * ShareSessionCallback does the post.
 */
final class ShareClickListener implements View.OnClickListener {

    final FacebookShareFragment fragment;
    final Bundle args;
    private FacebookSession session;

    /**
     * The click listener of the share button.
     *
     * @param fragment The associated fragment.
     * @param args     The data in a bundle.
     * @param session  The facebook session.
     */
    ShareClickListener(FacebookShareFragment fragment, Bundle args, FacebookSession session) {
        this.fragment = fragment;
        this.args = args;
        this.session = session;
    }

    @Override
    public final void onClick(View v) {
        // Writes into the Bundle the fragment holds, so a second tap replaces the earlier message.
        args.putString("message",
                ((EditText) fragment.getView().findViewById(
                        R.id.facebook_message_value)).getText().toString());

        session.openForPublish(fragment.getActivity(), new ShareSessionCallback(this, session));
    }
}
