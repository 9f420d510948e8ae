/*
 * Stand-in for GreenDroid's GDApplication (a UI library that no registry serves): an Application
 * that owns the shared image cache and the background executor that image loads run on.
 */
package greendroid.app;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GDApplication extends Application {

    private ExecutorService executor;
    private b imageCache;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    public b getImageCache() {
        if (imageCache == null) {
            imageCache = new b();
        }
        return imageCache;
    }
}
