/*
 * Holds one application-wide copy of the application callback and the context it came with;
 * setCallback replaces both, and initialize does nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.root.ApplicationCallback;

/**
 * Holds the application's callback.
 */
public final class CallbackManager implements Initializer {

	/** the singleton instance */
	private static CallbackManager instance;

	// ivars
	private Context context;
	private ApplicationCallback callback;

	/**
	 * Get the singleton instance
	 */
	public static CallbackManager getInstance() {
		if (instance == null)
			instance = new CallbackManager();
		return instance;
	}

	public void setCallback(Context context, ApplicationCallback callback) {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held after it ends.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	public void initialize(Context context) {
	}
}
