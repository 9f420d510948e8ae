package com.allevan.android.goevent.modules.qrcode;

import android.content.DialogInterface;

/**
 * Closes the dialog that tells the user that no camera is available.
 */
final class CameraUnavailableListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
