/*
 * Callback for the date picker: an item spec was chosen, or the picker was dismissed.
 */
package com.allevan.android.goevent.goframework.widget;

public interface DatePickerCallback {

	public void onItemChosen(CursorItemSpec type);
	
	public void onDismissed();
}
