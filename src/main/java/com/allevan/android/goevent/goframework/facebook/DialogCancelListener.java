/*
 * Connects the progress dialog's cancel to the fragment's post task, which it reads and clears
 * through the package-visible postTask field.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the running post.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final FacebookShareFragment fragment;

    DialogCancelListener(FacebookShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no post running, a cancel does nothing; clearing the field afterwards keeps it from
        // pointing at the cancelled task.
        if (fragment.postTask != null) {
            fragment.postTask.cancel(true);
            fragment.postTask = null;
        }
    }
}
