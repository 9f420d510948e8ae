/*
 * Stand-in for GreenDroid's map pin drawable (obfuscated name greendroid.a.a.a_2; GreenDroid is a
 * UI library that no registry serves): a pin of the given colour with a dot of the second colour,
 * its point at the bottom centre.
 */
package greendroid.a.a;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class a_2 extends Drawable {

    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public a_2(Resources resources, int pinColor, int dotColor) {
        pinPaint.setColor(pinColor);
        dotPaint.setColor(dotColor);
        size = (int) (32 * resources.getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getIntrinsicWidth() {
        return size * 2 / 3;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        final float left = getBounds().left;
        final float top = getBounds().top;
        final float width = getBounds().width();
        final float height = getBounds().height();
        final float radius = width / 2;
        final Path pin = new Path();
        pin.addCircle(left + radius, top + radius, radius, Path.Direction.CW);
        pin.moveTo(left + width * 0.1f, top + radius * 1.4f);
        pin.lineTo(left + radius, top + height);
        pin.lineTo(left + width * 0.9f, top + radius * 1.4f);
        pin.close();
        canvas.drawPath(pin, pinPaint);
        canvas.drawCircle(left + radius, top + radius, radius / 3, dotPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        pinPaint.setAlpha(alpha);
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        pinPaint.setColorFilter(colorFilter);
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
