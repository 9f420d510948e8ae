package com.allevan.android.goevent.goframework.section;

import android.content.Context;
import android.database.Cursor;

/**
 * The section of a list row: rows with equal keys share a section, whose header is the key's
 * title.
 */
public abstract class SectionKey<T> {

	protected final T value;

	protected SectionKey(T value) {
		this.value = value;
	}

	/**
	 * The header of the section
	 */
	public abstract String getTitle(Context context);

	/**
	 * The first row of the cursor that this key points at, for a list to show first; -1 for none
	 */
	public int findRow(Cursor cursor) {
		return -1;
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass()
				&& (value == null ? ((SectionKey<?>) other).value == null : value.equals(((SectionKey<?>) other).value));
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
