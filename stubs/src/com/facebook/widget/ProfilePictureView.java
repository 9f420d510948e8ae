/*
 * Stand-in for the Facebook Android SDK 3.x ProfilePictureView (a renderer of the profile
 * picture). Plain stand-in: it keeps the profile id it is given and draws nothing of its own.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

    private String profileId;

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final String getProfileId() {
        return profileId;
    }

    public final void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
