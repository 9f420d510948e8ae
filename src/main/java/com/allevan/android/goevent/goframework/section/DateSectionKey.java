package com.allevan.android.goevent.goframework.section;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Date;

/**
 * Sections by the day of a date column ('yyyy-MM-dd'); the header is the day in the pattern.
 */
public class DateSectionKey extends SectionKey<Date> {

	private final DateFormatPattern pattern;

	public DateSectionKey(Cursor cursor, String dateColumn, DateFormatPattern pattern) {
		super(AppUtils.getDate(cursor, dateColumn));
		this.pattern = pattern;
	}

	@Override
	public String getTitle(Context context) {
		return value == null ? null : DateTimeUtils.format(context, pattern, value);
	}
}
