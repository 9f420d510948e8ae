/*
 * Drives the QR code screen under Robolectric. Each test builds the hosting activity, then does
 * one of three things: inspects the help page, pushes a QR image through the CaptureActivity and
 * feeds its answer back, or taps Scan without first registering any camera. Images are encoded
 * with ZXing's QRCodeWriter, drawn pixel by pixel and saved as temporary PNG files. The scan
 * helper hands each file's path to the scanner through the "qrcode.image" system property. Results
 * are read from the started intents, the latest toast, the latest alert dialog and the "Analytics"
 * log tag.
 */
package com.allevan.android.goevent.modules.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.livewire.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap keep real pixels and write a real PNG, which the scanner needs
 * to find a code in the image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeFragmentTest extends AppTestCase {

    /** Open the "qrcode" link's screen as DeepLinks hosts it */
    private Activity open() {
        // setup() runs the activity through create, start and resume, so the fragment's views
        // exist before any findViewById call.
        return Robolectric.buildActivity(GOOneFragmentActivity.class, new Intent()
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, QrCodeFragment.class)).setup().get();
    }

    /** A PNG of a QR code */
    private static String image(String text) throws Exception {
        // The matrix is requested at the same 120 by 120 size as the bitmap below, so its indices
        // map one to one onto pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // Every pixel is written, set modules black and the rest white, so no pixel keeps the
        // bitmap's transparent default.
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 120; y++)
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        // A fresh temporary file per call keeps two scans in one test from overwriting each
        // other's image.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Tap Scan with the scanner pointed at an image, and hand its answer back */
    private static void scan(Activity activity, String imagePath) {
        activity.findViewById(R.id.btn_qrcode_scan).performClick();
        // This pops the request the Scan tap made; if the tap started nothing, the shadow returns
        // null and reading .intent throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("QR_CODE_MODE", request.getStringExtra("SCAN_MODE"));
        // The property is set before the scanner activity is built, so the path is already in
        // place during its setup.
        System.setProperty("qrcode.image", imagePath);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The scanner's result code and intent go back to the screen paired with the original
        // request, as a real activity result would.
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static String toast() {
        // The text is read from the R.id.text view inside the toast's layout; this fails if no
        // toast has been shown since the last reset.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theScreenShowsItsHelpTextAndTheScanButton() {
        Activity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // The shadow WebView loads nothing, so the finished-page callback is fired by hand before
        // the content state is checked.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);

        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Scan the QR codes you find"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(StatefulView.STATE_CONTENT, ((StatefulView) activity.findViewById(R.id.stateful_view)).getState());
        assertEquals("Scan a QR code", ((Button) activity.findViewById(R.id.btn_qrcode_scan)).getText().toString());
    }

    @Test
    public void aScanOpensAWebAddressInTheBrowserAndOtherwiseShowsTheMessage() throws Exception {
        // One back-facing camera is registered at index 0 so the screen finds a camera; the
        // no-camera test skips this step and gets the dialog instead.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = open();

        scan(activity, image("https://localhost/lineup"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://localhost/lineup"), browser.getData());

        // Plain text is not a web address, so the test expects a toast here instead of a browser
        // intent.
        scan(activity, image("Stage 2"));
        assertEquals("This QR code cannot be opened", toast());
        // Clearing toasts makes the next toast() read the third scan's toast, not the one still
        // left from the second scan.
        ShadowToast.reset();
        // This relative path is never written, so the scanner finds no code; the analytics check
        // below expects this scan to log "scan/null".
        scan(activity, new File("no-code.png").getPath());
        assertEquals("This QR code cannot be opened", toast());

        // The tag's entries are joined into one string so each contains check can match any of the
        // logged events.
        String events = ShadowLog.getLogsForTag("Analytics").toString();
        assertTrue(events.contains("page /qrcode/capture"));
        assertTrue(events.contains("event entertainment_qrcode/scan/https://localhost/lineup"));
        assertTrue(events.contains("event entertainment_qrcode/scan/Stage 2"));
        assertTrue(events.contains("event entertainment_qrcode/scan/null"));
    }

    @Test
    public void withoutACameraADialogShows() {
        Activity activity = open();
        activity.findViewById(R.id.btn_qrcode_scan).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No camera is available on this device", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button's dismissal is queued on the main looper, so the looper is idled
        // before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
