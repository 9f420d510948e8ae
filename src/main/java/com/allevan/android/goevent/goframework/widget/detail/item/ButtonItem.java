/*
 * Detail row that builds a button with a label, an optional left image looked up by name through
 * ImageLoader, and the given click listener.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.goframework.manager.ImageLoader;

import greendroid.widget.a.c;

/**
 * A button of a detail screen, with the design image of its name at its left.
 */
public class ButtonItem extends c {

	private final String label;
	private final String imageName;
	private final View.OnClickListener listener;

	public ButtonItem(final String label, final String imageName, final View.OnClickListener listener) {
		this.label = label;
		this.imageName = imageName;
		this.listener = listener;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		final Button button = new Button(context);
		button.setText(label);
		// A null name skips the lookup and leaves no image.
		final Drawable image = imageName == null ? null : ImageLoader.getInstance(context).getDrawable(imageName);
		// Only the left slot is filled, drawn at the image's own size.
		button.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
		// The listener is passed as given and may be null.
		button.setOnClickListener(listener);
		return button;
	}
}
