/*
 * Stand-in for Polaris' MapCalloutView: the bubble shown over a selected pin, with its title,
 * its snippet and a disclosure sign that a(boolean) shows or hides.
 */
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapCalloutView extends LinearLayout {

    private final TextView title;
    private final TextView snippet;
    private final TextView disclosure;

    public MapCalloutView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setPadding(12, 8, 12, 8);
        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        snippet = new TextView(context);
        snippet.setTextColor(Color.DKGRAY);
        texts.addView(title);
        texts.addView(snippet);
        addView(texts);
        disclosure = new TextView(context);
        disclosure.setText(">");
        disclosure.setTextColor(Color.BLACK);
        disclosure.setPadding(12, 0, 0, 0);
        addView(disclosure);
    }

    /** Shows the disclosure sign or hides it. */
    public void a(boolean enabled) {
        disclosure.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    void setAnnotation(Annotation annotation) {
        title.setText(annotation.getTitle());
        snippet.setText(annotation.getSnippet());
        snippet.setVisibility(TextUtils.isEmpty(annotation.getSnippet()) ? View.GONE : View.VISIBLE);
    }
}
