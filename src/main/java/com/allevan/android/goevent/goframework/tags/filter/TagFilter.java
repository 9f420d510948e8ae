package com.allevan.android.goevent.goframework.tags.filter;

import android.content.Context;

import com.allevan.android.goevent.goframework.filter.FilterHelper;

/**
 * The tag filter under the name the venue map gives it.
 */
public class TagFilter extends com.allevan.android.goevent.goframework.filter.TagFilter {

	public TagFilter(Context context, FilterHelper helper, int[] tagIds, int type, int allStringId) {
		super(context, helper, tagIds, type, allStringId);
	}
}
