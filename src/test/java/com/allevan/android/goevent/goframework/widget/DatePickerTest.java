/*
 * Exercises the date picker widgets. DateCellView renders a DateItem as month and day labels, and
 * GODatePickerView reacts to a click according to its mode. The test sets the picker's fields
 * (adapter, selected position, listener, mode) directly before driving it. DatePickerScrollTask
 * carries the selected position into the picker's date list. In the default mode a click hands the
 * selected date to the listener; in month mode, clicks open and close a calendar popup set to that
 * date.
 */
package com.allevan.android.goevent.goframework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.manager.DateItem;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerTest extends AppTestCase {

    @Test
    public void dateCellsShowTheDayAndAClickAnswersByMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateItem item = new DateItem();
        // Month index 5 is June in GregorianCalendar, which is why the cell reads "JUN 14".
        item.date = new GregorianCalendar(2025, 5, 14).getTime();

        DateCellView cell = new DateCellView(activity);
        cell.setDate(item);
        // The cell is selected before its labels are read; the bold style checked below is
        // asserted in this selected state.
        cell.setSelected(true);
        TextView month = cell.findViewById(R.id.month);
        assertEquals("JUN 14", month.getText() + " " + ((TextView) cell.findViewById(R.id.day)).getText());
        assertEquals(Typeface.BOLD, month.getTypeface().getStyle());

        GODatePickerView picker = new GODatePickerView(activity);
        activity.setContentView(picker);
        picker.dateAdapter = new ArrayAdapter<DateItem>(activity, 0, new DateItem[] { new DateItem(), item });
        // Position 1 is item, the second entry; the first is an empty DateItem.
        picker.selectedPosition = 1;
        // Running the task directly, instead of posting it, applies the selection before the next
        // assertion reads it.
        new DatePickerScrollTask(picker).run();
        assertEquals(1, picker.dateList.getSelectedItemPosition());

        // timetable: the listener gets the date; month: the calendar opens, then closes
        final Date[] chosen = new Date[1];
        // A one-element array lets the lambda store the date it receives.
        picker.dateListener = date -> chosen[0] = date;
        picker.performClick();
        assertSame(item.date, chosen[0]);
        picker.mode = GODatePickerView.Mode.Month;
        picker.performClick();
        assertTrue(picker.monthPopup.isShowing());
        // The calendar is shown at the selected item's date, compared in milliseconds.
        assertEquals(item.date.getTime(), picker.monthView.getDate());
        picker.performClick();
        assertFalse(picker.monthPopup.isShowing());
    }
}
