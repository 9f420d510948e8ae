/*
 * Covers AppUtils helpers, one per test: integer parsing with a fallback, camera lookup by facing,
 * building a frame animation from drawables, and a short toast with an image. The camera test
 * registers a single back-facing camera with Robolectric's ShadowCamera, so the lookup sees only
 * that one.
 */
package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

public class AppUtilsTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesThatDoNotParseGiveTheDefault() {
        assertEquals(0, AppUtils.parseInt(null, 0));
        // A null and a non-numeric string both fall back to the supplied default.
        assertEquals(0, AppUtils.parseInt("news", 0));
    }

    @Test
    public void onlyACameraFacingTheAskedWayCounts() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is the only camera registered and it faces back, so the front-facing query
        // below finds nothing.
        ShadowCamera.addCameraInfo(0, back);
        assertTrue(AppUtils.checkCameraAvailable(Camera.CameraInfo.CAMERA_FACING_BACK));
        assertFalse(AppUtils.checkCameraAvailable(Camera.CameraInfo.CAMERA_FACING_FRONT));
    }

    @Test
    public void theAnimationHasEachGivenFrame() {
        Drawable[] frames = { new ColorDrawable(1), new ColorDrawable(2) };
        // The second argument is the frame count; both drawables become frames, giving 2.
        assertEquals(2, AppUtils.getAnimationDrawable(frames, frames.length).getNumberOfFrames());
    }

    @Test
    public void aShortToastShowsItsImage() {
        // The last argument names a background; only the toast's image view being visible is
        // checked.
        View toast = AppUtils.showShortToast(app, "Saved", R.drawable.ic_stat_bar, "DEFAULT_BACKGROUND").getView();
        assertEquals(View.VISIBLE, toast.findViewById(R.id.image).getVisibility());
    }
}
