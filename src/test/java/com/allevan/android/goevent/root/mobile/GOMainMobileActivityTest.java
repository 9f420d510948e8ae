/*
 * Tests GOMainMobileActivity under Robolectric. One test checks that the home WhatsOnFragment
 * shows after setup and that a pause and resume keep that same fragment instead of replacing it.
 * The other checks that an intent wrapped in EXTRA_INTENT is started both at launch and when
 * delivered through onNewIntent.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GOMainMobileActivityTest extends AppTestCase {

    @Test
    public void theSplashEndsOnceAndTheHomeShows() {
        // setup() takes the activity through create, start and resume, which is when the splash
        // gives way to the home fragment.
        ActivityController<GOMainMobileActivity> controller = Robolectric.buildActivity(GOMainMobileActivity.class).setup();
        Fragment home = controller.get().getFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(home instanceof WhatsOnFragment);

        controller.pause().resume();
        // The same fragment instance after a pause and resume shows that the splash-to-home switch
        // does not run a second time.
        assertSame(home, controller.get().getFragmentManager().findFragmentById(R.id.main_content));
    }

    @Test
    public void opensTheIntentItIsHanded() {
        Intent first = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/1"));
        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/2"));
        ActivityController<GOMainMobileActivity> controller = Robolectric.buildActivity(GOMainMobileActivity.class,
                new Intent().putExtra(GOMainMobileActivity.EXTRA_INTENT, first)).setup();
        // The wrapped intent is started as an activity, and the comparison goes by its data URI.
        assertEquals(first.getData(), shadowOf(controller.get()).getNextStartedActivity().getData());

        // A later intent handed to the running activity is opened too, not only the one given at
        // launch.
        controller.newIntent(new Intent().putExtra(GOMainMobileActivity.EXTRA_INTENT, second));
        assertEquals(second.getData(), shadowOf(controller.get()).getNextStartedActivity().getData());
    }
}
