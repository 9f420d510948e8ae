package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.ColorResolver;

import java.util.Locale;

/**
 * Wraps an HTML fragment in a page styled with the design's colors.
 */
public final class HtmlThemeUtils {

    /**
     * The colors, in order: background, text, link, pressed link, button text, button background,
     * pressed button text, pressed button background, title, date.
     */
    private static final String PAGE_FORMAT = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/><style type=\"text/css\">"
            + "body{background-color:%1$s;color:%2$s}"
            + "a{color:%3$s}a:active{color:%4$s}"
            + "a.button{display:inline-block;padding:8px 16px;text-decoration:none;color:%5$s;background-color:%6$s}"
            + "a.button:active{color:%7$s;background-color:%8$s}"
            + "h1{color:%9$s}p.date{color:%10$s}"
            + "</style></head><body>%11$s</body></html>";

    private HtmlThemeUtils() {
    }

    /**
     * @param colorKeys the names of the ten colors of {@link #PAGE_FORMAT}, in its order
     */
    public static String applyColors(Context context, String html, String... colorKeys) {
        ColorResolver colorResolver = ColorResolver.getInstance(context);
        Object[] values = new Object[colorKeys.length + 1];
        for (int i = 0; i < colorKeys.length; i++) {
            values[i] = String.format(Locale.US, "#%06x", 0xffffff & colorResolver.getColor(colorKeys[i]));
        }
        values[colorKeys.length] = html;
        return String.format(Locale.US, PAGE_FORMAT, values);
    }
}
