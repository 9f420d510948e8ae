/*
 * Drawable that scales a bitmap to cover its bounds, centres it and clips the overflow, with alpha
 * and color filter kept on a shared paint.
 */
package com.allevan.android.goevent.goframework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that fills its bounds with a bitmap, scaled to cover them and centered.
 * A null bitmap draws nothing.
 */
public class BitmapBackgroundDrawable extends Drawable {

	private final Bitmap bitmap;
	/**
	 * Bitmap filtering smooths the scaled image.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BitmapBackgroundDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;
		Rect bounds = getBounds();
		// The larger ratio makes the image cover both dimensions. Bounds 200x100 with a 100x100
		// bitmap give scale max(2, 1) = 2, so 200x200.
		float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		// Centring may give a negative offset: in that example top = (100 - 200) / 2 = -50, so
		// half the overflow sits above the bounds.
		int left = bounds.left + (bounds.width() - width) / 2;
		int top = bounds.top + (bounds.height() - height) / 2;
		// Save and restore keep the clip from reaching later drawing on the same canvas; the clip
		// hides the overflow.
		canvas.save();
		canvas.clipRect(bounds);
		canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever the bitmap holds.
		return PixelFormat.TRANSLUCENT;
	}
}
