/*
 * Describes one kind of row read from a database cursor: an int type, a label and optional
 * factories that build an item or header key from the cursor's current row. The shorter
 * constructors leave the factories null, and createItem or createHeader then returns null instead
 * of calling anything.
 */
package com.allevan.android.goevent.goframework.widget;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.SectionKey;

public final class CursorItemSpec {

	public final int type;
	public final String label;
	private final CursorItemFactory itemFactory;
	private final CursorHeaderFactory headerFactory;
	
	public CursorItemSpec(int type, String label) {
		this(type, label, null);
	}
	
	public CursorItemSpec(int type, String label, CursorItemFactory itemFactory) {
		this(type, label, itemFactory, null);
	}
	
	public CursorItemSpec(int type, String label, CursorItemFactory itemFactory, CursorHeaderFactory headerFactory) {
		this.type = type;
		this.label = label;
		this.itemFactory = itemFactory;
		this.headerFactory = headerFactory;
	}
	
	public final SectionKey<?> createItem(Cursor cursor	) {
		return itemFactory != null ? itemFactory.createItem(cursor): null;
	}
	
	public final SectionKey<?> createHeader(Cursor cursor	) {
		return headerFactory != null ? headerFactory.createHeader(cursor): null;
	}
}
