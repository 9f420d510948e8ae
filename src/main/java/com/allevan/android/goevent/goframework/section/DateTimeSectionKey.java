package com.allevan.android.goevent.goframework.section;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Date;

/**
 * A moment, pointing at the first row of a cursor whose date and time columns are not before it
 * (for a list to show first the shows not yet started).
 */
public class DateTimeSectionKey extends SectionKey<Date> {

	private final String dateColumn;
	private final String timeColumn;

	public DateTimeSectionKey(Cursor cursor, String dateColumn, String timeColumn, Date moment) {
		super(moment);
		this.dateColumn = dateColumn;
		this.timeColumn = timeColumn;
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	/**
	 * Leaves the cursor before its first row
	 */
	@Override
	public int findRow(Cursor cursor) {
		int row = -1;
		if (cursor != null) {
			for (cursor.moveToPosition(-1); row < 0 && cursor.moveToNext(); ) {
				Date date = AppUtils.getDate(cursor, dateColumn);
				Date time = AppUtils.getTime(cursor, timeColumn);
				if (date != null && time != null && !DateTimeUtils.combine(date, time).before(value))
					row = cursor.getPosition();
			}
			cursor.moveToPosition(-1);
		}
		return row;
	}
}
