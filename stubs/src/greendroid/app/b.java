/*
 * Stand-in for GreenDroid's image cache (its obfuscated name is b): the bitmaps that
 * AsyncImageView loaded, kept in memory by URL until flush().
 */
package greendroid.app;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class b {

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String url) {
        return bitmaps.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }

    public synchronized void flush() {
        bitmaps.clear();
    }
}
