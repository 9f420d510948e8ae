package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The loading screen's names: one line a name, each passing across in turn, alternately from
 * the right and from the left.
 */
public final class NamesAnimatedView extends LinearLayout {

	private static final long NAME_DELAY = 400;

	TextView[] nameViews = new TextView[0];
	String[] names = new String[0];

	public NamesAnimatedView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	final void setNames(final String[] names) {
		removeAllViews();
		this.names = names;
		nameViews = new TextView[names.length];
		for (int i = 0; i < names.length; i++) {
			nameViews[i] = new TextView(getContext());
			nameViews[i].setVisibility(INVISIBLE);
			addView(nameViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			postDelayed(new NameAnimationRunnable(this, i, i % 2), i * NAME_DELAY);
		}
	}
}
