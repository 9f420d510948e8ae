package com.allevan.android.goevent.goframework.facebook;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;

/**
 * Shows the user's picture once the profile request answers, and clears the fragment's profile
 * task so a later state change can ask again if it failed.
 */
final class ProfileRequestCallback implements Request.GraphUserCallback {

    private final ProfileSessionCallback callback;
    private final ProfilePictureView profilePictureView;

    ProfileRequestCallback(ProfileSessionCallback callback, ProfilePictureView profilePictureView) {
        this.callback = callback;
        this.profilePictureView = profilePictureView;
    }

    @Override
    public final void onCompleted(GraphUser user, Response response) {
        callback.fragment.profileTask = null;
        if (user != null) {
            profilePictureView.setProfileId(user.getId());
        }
    }
}
