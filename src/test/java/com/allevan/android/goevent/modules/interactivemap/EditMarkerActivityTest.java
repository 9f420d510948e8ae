/*
 * Drives the pin editor through its result contract. edit() starts it with the same extras the map
 * sends: pin id, title, description, map id and the modal flag. It then replaces the title text
 * and clicks one button, and the tests read the result code and extras the shadow recorded. A
 * start without those extras must leave the activity finishing straight away with a cancelled
 * result.
 */
package com.allevan.android.goevent.modules.interactivemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The pin editor, started as the map starts it, hands back save, cancel or delete.
 */
public class EditMarkerActivityTest extends AppTestCase {

    @Test
    public void savesCancelsOrDeletesThePin() {
        // The title field is cleared so the save path meets an empty title, while the description
        // extra must come back unchanged.
        ShadowActivity saved = edit(R.id.btn_validate, "");
        assertEquals(Activity.RESULT_OK, saved.getResultCode());
        assertEquals(12L, saved.getResultIntent().getLongExtra("com.allevan.android.goevent.extra.MARKER_ID", -1));
        // an empty title is saved as the placeholder
        assertEquals("Add a pin", saved.getResultIntent().getStringExtra("com.allevan.android.goevent.extra.MARKER_TITLE"));
        assertEquals("Blue one", saved.getResultIntent().getStringExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION"));

        // Cancel still carries the pin id back in its result intent, not just the cancelled code.
        ShadowActivity cancelled = edit(R.id.btn_cancel, "Tent");
        assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
        assertEquals(12L, cancelled.getResultIntent().getLongExtra("com.allevan.android.goevent.extra.MARKER_ID", -1));

        ShadowActivity deleted = edit(R.id.btn_delete, "Tent");
        // Delete has no named Activity constant: the editor reports it as result code -2, the same
        // code the map fragment test feeds to onActivityResult.
        assertEquals(-2, deleted.getResultCode());
    }

    @Test
    public void withoutAPinTheEditorClosesAtOnce() {
        // The intent has no extras at all, and setup() has already run create, start and resume by
        // the time the activity is checked for finishing.
        Activity missing = Robolectric.buildActivity(EditMarkerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMarkerActivity.class)).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
    }

    /** Opens the editor on pin 12 "My pin", types the title and presses the button. */
    private static ShadowActivity edit(int button, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMarkerActivity.class)
                .putExtra("com.allevan.android.goevent.extra.MARKER_ID", 12L)
                .putExtra("com.allevan.android.goevent.extra.MARKER_TITLE", "My pin")
                .putExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION", "Blue one")
                .putExtra("com.allevan.android.goevent.extra.MAP_ID", 3)
                .putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        // setup() brings the activity to resumed, so the title view exists before its text is
        // overwritten.
        Activity activity = Robolectric.buildActivity(EditMarkerActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        activity.findViewById(button).performClick();
        return shadowOf(activity);
    }
}
