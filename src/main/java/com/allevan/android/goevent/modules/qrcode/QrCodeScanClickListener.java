package com.allevan.android.goevent.modules.qrcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Called when the user presses the Scan button.
 *
 * <p>Starts the capture activity if the Camera is available, otherwise opens a Dialog Box to alert the user.</p>
 *
 * @see com.google.zxing.client.android.CaptureActivity
 */
final class QrCodeScanClickListener implements View.OnClickListener {

    /* ATTRIBUTES */

    /**
     * The QrCodeFragment that owns the Scan button and receives the scan result.
     */
    private QrCodeFragment fragment;

    /* CONSTRUCTOR */

    /**
     * Constructor.
     *
     * @param qrCodeFragment The QrCodeFragment that owns the Scan button and receives the scan result.
     */
    QrCodeScanClickListener(final QrCodeFragment qrCodeFragment) {
        // The fragment launches the capture activity, so the scan result is delivered to its
        // onActivityResult.
        this.fragment = qrCodeFragment;
    }

    /* ACTION */

    @Override
    public final void onClick(final View v) {
        // Check if the camera is available
        if (AppUtils.checkCameraAvailable(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            // The capture screen is tracked before the launch, so it is recorded even when the
            // launch below fails.
            try {
                // Analytics
                Analytics.from(fragment.getActivity().getApplicationContext()).trackScreen("/qrcode/capture");

                // Display the capture view
                final Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
                // Limits the ZXing capture activity to QR codes.
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Request code 0 must match the check in QrCodeFragment.onActivityResult. Starting
                // from the fragment rather than its activity routes the result to the fragment.
                fragment.startActivityForResult(intent, 0);
            } catch (final ActivityNotFoundException e) {
                // Nothing much we can do
            }
        } else {
            // Create the warning dialog listener
            final CameraUnavailableListener dialogClickListener = new CameraUnavailableListener();

            // Resources
            final StringResources stringResources = StringResources.from(fragment.getActivity());

            // Create the warning dialog
            new AlertDialog.Builder(fragment.getActivity())
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(stringResources.getString(112))
                    .setMessage(stringResources.getString(106105))
                    .setNeutralButton(stringResources.getString(100), dialogClickListener)
                    .show();
        }
    }
}
