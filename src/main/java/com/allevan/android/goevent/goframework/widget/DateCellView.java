/*
 * Renders one cell of the date picker: a month line above a day line, inflated from a layout, with
 * colours looked up by key in ColorResolver. Both lines share one colour state list with normal,
 * pressed and selected colours, and setSelected switches that state and the bold typeface on both
 * lines.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.DateItem;
import com.allevan.android.livewire.R;

public final class DateCellView extends FrameLayout {
	
	private TextView monthView;
	private TextView dayView;
	
	public DateCellView(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.go_date_picker_cell, this);
		
		setBackgroundColor(ColorResolver.getInstance(getContext()).getColor("scheduledatecontainer_background"));
		monthView = (TextView) findViewById(R.id.month);
		monthView.setTextColor(ColorResolver.getInstance(getContext()).getColorStateList("scheduledatecontainer_text", 
				"scheduledatecontainer_text_pressed", "scheduledatecontainer_text_selected"));
		dayView = (TextView) findViewById(R.id.day);
		dayView.setTextColor(ColorResolver.getInstance(getContext()).getColorStateList("scheduledatecontainer_text", 
				"scheduledatecontainer_text_pressed", "scheduledatecontainer_text_selected"));
	}
	
	/**
	 * Formats the same date twice, first with the MMM pattern and then with the d pattern, and
	 * upper-cases each result. The item must be non-null, since date.date is read.
	 */
	public final void setDate(final DateItem date) {
		monthView.setText(DateTimeUtils.format(getContext(), DateFormatPattern.MMM, date.date).toUpperCase());
		dayView.setText(DateTimeUtils.format(getContext(), DateFormatPattern.d, date.date).toUpperCase());
	}
	
	@Override
	public final void setSelected(final boolean selected) {
		// Selected cells turn bold as well as taking the selected colour. Only the two text views
		// receive the state, because super.setSelected is not called.
		final Typeface typeface = (selected) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
		
		monthView.setSelected(selected);
		monthView.setTypeface(typeface);
		dayView.setSelected(selected);
		dayView.setTypeface(typeface);
	}

}
