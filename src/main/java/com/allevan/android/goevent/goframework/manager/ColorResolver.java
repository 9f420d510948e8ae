package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

/**
 * Resolves the design's named colors (res/values/colors.xml).
 */
public final class ColorResolver implements Initializer {

	/** the singleton instance */
	private static ColorResolver instance;

	// ivars
	private Context context;

	private ColorResolver(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static ColorResolver getInstance(Context context) {
		if (instance == null)
			instance = new ColorResolver(context);
		return instance;
	}

	public static ColorResolver from(Context context) {
		return getInstance(context);
	}

	/**
	 * Get a color by its name; an unknown name gives transparent (0)
	 */
	public int getColor(String name) {
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		return id == 0 ? 0 : context.getResources().getColor(id);
	}

	public int get(String name) {
		return getColor(name);
	}

	public int getTextColor() {
		return getColor("text");
	}

	public int getBackgroundColor() {
		return getColor("view_background");
	}

	/**
	 * The colours of a text: normal, pressed and selected
	 */
	public ColorStateList getColorStateList(String normal, String pressed, String selected) {
		return new ColorStateList(
				new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_selected }, {} },
				new int[] { getColor(pressed), getColor(selected), getColor(normal) });
	}

	/**
	 * The colours of a text: the first when normal, the second when pressed or selected
	 */
	public ColorStateList getColorStateList(String normal, String pressed) {
		return getColorStateList(normal, pressed, pressed);
	}

	public ColorStateList getStateList(String normal, String pressed) {
		return getColorStateList(normal, pressed);
	}

	public ColorStateList getButtonTextColor() {
		return getColorStateList("button_text", "button_text_pressed");
	}

	/**
	 * A button's background: its colour, darker while pressed
	 */
	public Drawable getButtonBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getColor("button_background_pressed")));
		background.addState(new int[] {}, new ColorDrawable(getColor("button_background")));
		return background;
	}

	/**
	 * Give a list the design's background, divider and pressed cell colours
	 */
	public void applyTo(ListView listView) {
		listView.setBackgroundColor(getColor("view_background"));
		listView.setCacheColorHint(getColor("view_background"));
		listView.setDivider(new ColorDrawable(getColor("list_divider")));
		listView.setDividerHeight(1);
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getColor("list_cell_pressed")));
		listView.setSelector(selector);
	}

	public void applyListStyle(ListView listView) {
		applyTo(listView);
	}

	public void styleListView(ListView listView) {
		applyTo(listView);
	}

	@Override
	public void initialize(Context context) {
	}
}
