/*
 * Builds the section key for an item from the cursor's current row.
 */
package com.allevan.android.goevent.goframework.widget;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.SectionKey;

public interface CursorItemFactory {
	
	public SectionKey<?> createItem(Cursor cursor);
}
