package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Posts the ARGS Bundle to me/feed once the session is open. A failed or closed session shows the
 * share error toast.
 */
final class ShareSessionCallback extends SessionCallback {

    final ShareClickListener clickListener;

    /**
     * Session callback for sharing purpose, the callback will use the {@link ShareClickListener} data
     * to perform the request.
     *
     * @param clickListener The clickListener use during the share action.
     * @param session       The Facebook session which will be open/reopen.
     */
    ShareSessionCallback(ShareClickListener clickListener,
                         FacebookSession session) {
        super(session);
        this.clickListener = clickListener;
    }

    @Override
    public final void onSessionFailed(Context context) {
        // Show a toast that indicates an error occurred
        showErrorToast(context);
    }

    @Override
    public final void onSessionOpened(Context context) {
        Session session = Session.getActiveSession();
        // Posts only with an active, opened session; otherwise nothing happens.
        if (session != null && session.isOpened()) {
            postFeed(session, context);
        }
    }

    @Override
    public final void onSessionClosed(Context context) {
        // Show a toast that indicates an error occurred
        showErrorToast(context);
    }

    private static void showErrorToast(Context context) {
        AppUtils.showShortToast(context, StringResources.getInstance(context).
                getString(50707, StringResources.getInstance(context).getString(132)), "ERROR_DEFAULT");
    }

    @Override
    public final void onSessionStateChanged(Context context, Session session) {
        // check that the session is not null & that the permissions are okay
        if (session != null && checkPermissions(clickListener.fragment.getActivity(),
                session, FacebookShareFragment.PERMISSIONS)) {
            // Posts only when the publish permission check passes.
            postFeed(session, context);
        }
    }

    /*
     * Post the feed
     */
    private void postFeed(Session session, Context context) {
        ShareRequestCallback callback = new ShareRequestCallback(this, context);

        // Perform the publishing of the post
        final Request request =
                new Request(session, "me/feed", clickListener.args,
                        HttpMethod.POST, callback);

        // Kept on the fragment so a rebuilt view shows the dialog again while this is set.
        // ShareRequestCallback clears it.
        clickListener.fragment.postTask = new RequestAsyncTask(request);
        // Shown before execute so it is already up when the request completes and dismisses it.
        clickListener.fragment.progressDialog.show();
        clickListener.fragment.postTask.execute();
    }
}
