package com.allevan.android.goevent.goframework.manager;

import java.util.Date;

/**
 * A day offered by a date picker.
 */
public final class DateItem {

	public Date date;
}
