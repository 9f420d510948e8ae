/*
 * Handles a tap on the date picker by reading the picker's adapter, selected position and mode
 * directly. In timetable mode the selected date goes to the date listener. In month mode the tap
 * toggles the month popup, and opening it selects and shows the current date and logs an analytics
 * event. Other modes do nothing, but selectedPosition must still index an adapter item.
 */
package com.allevan.android.goevent.goframework.widget;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.DateItem;

import java.util.Date;

final class DatePickerClickListener implements View.OnClickListener {
	
	private GODatePickerView picker;
	
	DatePickerClickListener(final GODatePickerView picker) {
		this.picker = picker;
	}
	
	@Override
	public final void onClick(final View view) {
		final Date date = ((DateItem) picker.dateAdapter.getItem(picker.selectedPosition)).date;
		
		switch (picker.mode) {
			case Timetable:
				picker.dateListener.onDateSelected(date);
				break;
				
			case Month:
				if (picker.monthPopup.isShowing()) {
					picker.monthPopup.dismiss();
				} else {
					picker.monthPopup.showAsDropDown(picker.anchorView);

					final Date current = ((DateItem) picker.dateAdapter.getItem(picker.selectedPosition)).date;
					
					picker.monthView.setSelectedDate(current);
					picker.monthView.showDate(current);
					
					Analytics.getInstance(picker.getContext()).logEvent("feature_month", "month_clic", null);
				}
				break;
				
			default:
				break;
		}
	}
}
