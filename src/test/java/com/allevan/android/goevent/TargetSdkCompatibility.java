package com.allevan.android.goevent;

import android.compat.Compatibility;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * The host's part: answers the GPS status change as a device does for the manifest's target, on
 * only above R, and hands every other behaviour change to Robolectric's own answer.
 */
@Implements(Compatibility.class)
public class TargetSdkCompatibility extends ShadowCompatibility {

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == LocationManager.BLOCK_GPS_STATUS_USAGE) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
        }
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
