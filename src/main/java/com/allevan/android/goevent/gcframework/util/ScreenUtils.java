package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.fragment.ContentFragment;

/**
 * Screen helpers.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Put an HTML content into a content screen's web view
     */
    public static void loadContent(Context context, String content, ContentFragment fragment) {
        fragment.setContent(content);
    }
}
