/*
 * Stand-in for GreenDroid's AsyncImageView (a UI library that no registry serves): an ImageView
 * that loads the image of a URL (http(s), file: or a plain path) on GDApplication's executor,
 * through its image cache, and tells its listener how the loading goes.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import greendroid.app.GDApplication;

public class AsyncImageView extends ImageView {

    public interface OnImageViewLoadListener {
        void onLoadingStarted(AsyncImageView view);

        void onLoadingEnded(AsyncImageView view, Bitmap image);

        void onLoadingFailed(AsyncImageView view, Throwable error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private Bitmap defaultBitmap;
    private OnImageViewLoadListener listener;
    private boolean loading;
    private boolean loaded;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        this.listener = listener;
    }

    /** the bitmap shown until the image is loaded */
    public void setDefaultImageBitmap(Bitmap bitmap) {
        defaultBitmap = bitmap;
        if (!loaded)
            setImageBitmap(bitmap);
    }

    /** show the image of a URL, loading it unless the cache has it */
    public void setUrl(String url) {
        if (url != null && url.equals(this.url) && (loaded || loading))
            return;
        this.url = url;
        loaded = false;
        loading = false;
        setImageBitmap(defaultBitmap);
        reload();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** load the image again unless it is loaded or loading */
    public void reload() {
        if (url == null || loaded || loading)
            return;
        final GDApplication application = (GDApplication) getContext().getApplicationContext();
        Bitmap cached = application.getImageCache().get(url);
        if (cached != null) {
            show(cached);
            return;
        }
        loading = true;
        if (listener != null)
            listener.onLoadingStarted(this);
        final String requested = url;
        application.getExecutor().execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    InputStream in = requested.startsWith("http:") || requested.startsWith("https:") || requested.startsWith("file:")
                            ? new URL(requested).openStream() : new FileInputStream(requested);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null)
                        error = new IOException("Not an image: " + requested);
                    else
                        application.getImageCache().put(requested, bitmap);
                } catch (IOException e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    public void run() {
                        if (!requested.equals(url))
                            return;
                        loading = false;
                        if (result != null)
                            show(result);
                        else if (listener != null)
                            listener.onLoadingFailed(AsyncImageView.this, failure);
                    }
                });
            }
        });
    }

    private void show(Bitmap bitmap) {
        loaded = true;
        setImageBitmap(bitmap);
        if (listener != null)
            listener.onLoadingEnded(this, bitmap);
    }
}
