/*
 * Builds the section key for a header from the cursor's current row.
 */
package com.allevan.android.goevent.goframework.widget;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.SectionKey;

public interface CursorHeaderFactory {
	
	public SectionKey<?> createHeader(Cursor cursor);
}
