package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

/**
 * On a session state change, loads the user's profile picture and checks publish permission. Open,
 * fail and close events are ignored.
 */
final class ProfileSessionCallback extends SessionCallback {

    final FacebookShareFragment fragment;
    private View view;

    /**
     * Callback for retrieving the profile picture.
     *
     * @param fragment The fragment executing this task.
     * @param session  The Facebook session.
     * @param view     The view to display the profile picture.
     */
    ProfileSessionCallback(FacebookShareFragment fragment, FacebookSession session, View view) {
        super(session);
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onSessionFailed(Context context) {
    }

    @Override
    public final void onSessionOpened(Context context) {
    }

    @Override
    public final void onSessionClosed(Context context) {
    }

    @Override
    public final void onSessionStateChanged(Context context, Session session) {
        // Runs on every state change. The permission check result is not used here, because
        // ShareSessionCallback checks again before posting. The info toast shows each time.
        final ProfilePictureView profilePictureView =
                (ProfilePictureView) view.findViewById(R.id.facebook_profile);

        // Check we have no Request being called
        if (fragment.profileTask == null && profilePictureView.getProfileId() == null) {
            // Create the request for retrieving the Profile ID
            final Request request =
                    Request.newMeRequest(session, new ProfileRequestCallback(this,
                            profilePictureView));
            // Reached only while no profile task is stored and the picture view has no profile id
            // yet, so repeated state changes don't start more requests.
            fragment.profileTask = new RequestAsyncTask(request);
            fragment.profileTask.execute();
        }

        // Check the publish permissions
        checkPermissions(fragment.getActivity(), session, FacebookShareFragment.PERMISSIONS);
        // Set message visible for the user
        AppUtils.showShortToast(context,
                StringResources.getInstance(context).getString(101317), "DEFAULT_BACKGROUND");
    }
}
