/*
 * A centered row of a small indeterminate spinner followed by a text label, whose text setText
 * replaces.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a label beside it.
 */
public class ProgressLabel extends LinearLayout {

    private final TextView label;

    public ProgressLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        label = new TextView(context);
        // Sixteen raw pixels of left padding, not scaled by density, separate the label from the
        // spinner.
        label.setPadding(16, 0, 0, 0);
        addView(label);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }
}
