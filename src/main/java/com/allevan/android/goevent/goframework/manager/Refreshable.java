package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * An {@link Initializer} whose initialization reloads its data.
 */
public interface Refreshable extends Initializer {

	void refresh(Context context);

	@Override
	default void initialize(Context context) {
		refresh(context);
	}
}
