package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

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

	/**
	 * Get a color by its name; an unknown name gives transparent (0)
	 */
	public int getColor(String name) {
		int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
		return id == 0 ? 0 : context.getResources().getColor(id);
	}

	@Override
	public void initialize(Context context) {
	}
}
