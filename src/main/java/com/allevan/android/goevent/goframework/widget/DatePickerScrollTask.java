/*
 * Runnable that gives the picker's date list its adapter, then selects the selected position
 * within that new data.
 */
package com.allevan.android.goevent.goframework.widget;

final class DatePickerScrollTask implements Runnable {

	private GODatePickerView picker;
	
	DatePickerScrollTask(final GODatePickerView picker) {
		this.picker = picker;
	}
	
	public final void run() {
		picker.dateList.setDateAdapter(picker.dateAdapter);
		picker.dateList.setSelection(picker.selectedPosition);
	}
	
}
