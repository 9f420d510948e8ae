/*
 * Stand-in for the ZXing Barcode Scanner's capture screen (com.google.zxing.client.android.CaptureActivity),
 * which reads codes through the device's camera. Instead of a camera picture it reads the image
 * file that the setting (system property) "qrcode.image" names, and decodes the QR code in it with
 * ZXing's core library. It answers RESULT_OK with SCAN_RESULT (the text) and SCAN_RESULT_FORMAT,
 * or with SCAN_ERROR true when the image holds no readable code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Result scan = decode(System.getProperty("qrcode.image"));
            result.putExtra("SCAN_RESULT", scan.getText());
            result.putExtra("SCAN_RESULT_FORMAT", scan.getBarcodeFormat().toString());
        } catch (ReaderException e) {
            result.putExtra("SCAN_ERROR", true);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static Result decode(String path) throws ReaderException {
        Bitmap bitmap = null;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // no picture: no code
            }
        }
        if (bitmap == null)
            throw NotFoundException.getNotFoundInstance();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
    }
}
