/*
 * Covers the StringResources lookups: plain, formatted and plural texts read from the Texts table,
 * and the empty string returned for ids that have no row.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StringResourcesTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void servesPlainFormattedAndQuantityTexts() {
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Texts VALUES (900, 0, 'Hello %s\\nbye'), (901, 4, '<b>html</b>')");
        StringResources texts = StringResources.getInstance(app);
        // refresh re-reads the table so the two rows just inserted are found by the singleton.
        texts.refresh(app);

        assertEquals("Livewire", texts.getText(1));
        // The stored text holds a backslash followed by n, which comes out as a real line break
        // after formatting.
        assertEquals("Hello you\nbye", texts.getFormattedText(900, "you"));
        assertEquals("<b>html</b>", texts.getText(901, 4, app));
        // Id 20009 picks singular or plural by the count: 1 gives "minute", while 0 and 5 give
        // "minutes".
        assertEquals("0 minutes", texts.getFormattedText(20009, 0, new Object[] { 0 }));
        assertEquals("1 minute", texts.getFormattedText(20009, 1, new Object[] { 1 }));
        assertEquals("5 minutes", texts.getQuantityString(20009, 5, 5));
    }

    @Test
    public void unknownIdsGiveEmptyTexts() {
        StringResources texts = StringResources.getInstance(app);
        assertEquals("", texts.getText(123456));
        assertEquals("", texts.getText(123456, 4, app));
        assertEquals("", texts.getFormattedText(123456, "x"));
        assertEquals("", texts.getFormattedText(123456, 2, new Object[] { 2 }));
    }
}
