/*
 * Stand-in for GreenDroid's image cache (its obfuscated name is b): bitmaps kept by URL in
 * memory, emptied by clear().
 */
package greendroid.app;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class b {

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public synchronized void clear() {
        bitmaps.clear();
    }
}
