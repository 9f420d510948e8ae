package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager that the application registers and (re)initializes,
 * in the order of registration, after new data arrived.
 */
public interface Initializer {

	void initialize(Context context);
}
