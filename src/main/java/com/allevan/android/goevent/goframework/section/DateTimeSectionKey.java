package com.allevan.android.goevent.goframework.section;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Date;

/**
 * A moment, pointing at the first row (by a date and a time column) that does not start before
 * it.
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
		return DateTimeUtils.format(context, DateFormatPattern.EEdMMMMHHmm, value);
	}

	@Override
	public int findRow(Cursor cursor) {
		for (int row = 0; cursor.moveToPosition(row); row++) {
			Date date = AppUtils.getDate(cursor, dateColumn);
			Date time = AppUtils.getTime(cursor, timeColumn);
			if (date != null && !(time == null ? date : DateTimeUtils.combine(date, time)).before(value))
				return row;
		}
		return -1;
	}
}
