package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;

import java.util.Date;

/**
 * A date picker: a row of days ({@link DateCellView} cells) whose click, in month mode, opens a
 * month calendar below the anchor view.
 */
public final class GODatePickerView extends LinearLayout {

	/** what a click on the picker does */
	public enum Mode {
		/** tell the date listener */
		Timetable,
		/** open or close the month calendar */
		Month
	}

	/** told of the date chosen in timetable mode */
	public interface DateListener {
		void onDateSelected(Date date);
	}

	// package ivars, used by the click listener and the scroll task
	/** items: {@link com.allevan.android.goevent.goframework.manager.DateItem} */
	SpinnerAdapter dateAdapter;
	int selectedPosition;
	Mode mode = Mode.Timetable;
	DateListener dateListener;
	PopupWindow monthPopup;
	View anchorView;
	MonthView monthView;
	DateList dateList;

	public GODatePickerView(Context context) {
		super(context);
		dateList = new DateList(context);
		addView(dateList);
		anchorView = this;
		monthView = new MonthView(context);
		monthPopup = new PopupWindow(monthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setOnClickListener(new DatePickerClickListener(this));
	}

	/** the row of days */
	static final class DateList extends Gallery {
		DateList(Context context) {
			super(context);
		}

		void setDateAdapter(SpinnerAdapter adapter) {
			setAdapter(adapter);
		}
	}

	/** the month calendar */
	static final class MonthView extends CalendarView {
		MonthView(Context context) {
			super(context);
		}

		void setSelectedDate(Date date) {
			setDate(date.getTime());
		}

		void showDate(Date date) {
			setDate(date.getTime(), false, true);
		}
	}
}
