package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The window's content group (android.R.id.content) under a decor view
     */
    public static ViewGroup findContentGroup(View decorView, Context context) {
        return (ViewGroup) decorView.findViewById(android.R.id.content);
    }

    /**
     * The height of the status bar, in pixels
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
