package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.deeplinks.DeepLinks;
import com.allevan.android.goevent.deeplinks.IntentTarget;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of the start: Robolectric starts the application and the launcher as a device
 * would, tells the app that the network is up (as the system does), runs the services that the app
 * started, follows the activities that it opened, prints
 * the texts on screen and, with -Dscreenshot=FILE, writes the screen as a PNG. With -Dlink=LINK
 * (a deep link such as "artists" or "html/3") it opens that link, once the app has synced, as a
 * tap on it would.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(GOMainMobileActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen = follow(app, screen);
        String link = System.getProperty("link");
        if (link != null) {
            // a tap on a link of the app, once it has synced, as the home screen opens it
            IntentTarget target = DeepLinks.resolveLink(app, link);
            screen.startActivity(target != null ? DeepLinks.createFragmentIntentWithArgs(app, target.fragmentClass, target.arguments)
                    : DeepLinks.createActivityIntent(app, link));
            screen = follow(app, screen);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);
        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }
    }

    /** runs the services that the app started to their end and opens the activities that it started */
    private static Activity follow(Application app, Activity screen) throws Exception {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (service == null && activity == null)
                break;
            if (service != null)
                runService(service);
            if (activity != null && activity.getComponent() != null)
                screen = Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName()).asSubclass(Activity.class), activity).setup().get();
        }
        // the screens load their data in the background
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static void runService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("Service: " + cls.getSimpleName() + " " + intent.getAction());
        if (IntentService.class.isAssignableFrom(cls))
            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
