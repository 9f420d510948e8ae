package com.allevan.android.goevent.goframework.widget;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.data.CursorHeader;

/**
 * Builds one header from the cursor's current row.
 */
public interface CursorHeaderFactory {
	
	public CursorHeader<?> createHeader(Cursor cursor);
}
