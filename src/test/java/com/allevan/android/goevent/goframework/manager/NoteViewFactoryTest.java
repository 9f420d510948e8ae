/*
 * Checks the life of a one-time note view. The first create shows it, a tap hides it, and later
 * plain creates of the same type return null. The extra true argument forces a note back, and
 * forced notes of one type replace each other.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoteViewFactoryTest extends AppTestCase {

    @Test
    public void aNoteShowsOnceAndATapDismissesIt() {
        Activity activity = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        NoteViewFactory notes = NoteViewFactory.getInstance(activity);
        View decor = activity.getWindow().getDecorView();
        ViewGroup note = notes.create(activity.getLayoutInflater(), NoteType.MAP_NOTE, decor, 1);
        assertNotNull(note);
        assertEquals(View.VISIBLE, note.getVisibility());

        // A tap on the note itself dismisses it.
        note.performClick();
        assertEquals(View.GONE, note.getVisibility());
        assertNull(notes.create(activity.getLayoutInflater(), NoteType.MAP_NOTE, decor, 1));
        // The trailing true shows the note again even though it was dismissed.
        ViewGroup forced = notes.create(activity.getLayoutInflater(), NoteType.MAP_NOTE, decor, 1, true);
        // a second note of the type takes the first one's place
        notes.create(activity.getLayoutInflater(), NoteType.MAP_NOTE, decor, 1, true);
        assertEquals(View.GONE, forced.getVisibility());
    }
}
