package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.livewire.R;

/**
 * A bubble with a title and a disclosure sign, drawn above its anchor: the invisible marker
 * below the bubble keeps the room of the pin that it points at.
 */
public class CalloutView extends LinearLayout {

	private final TextView titleView;

	public CalloutView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.gc_callout, this, true);
		titleView = (TextView) findViewById(R.id.callout_title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
