/*
 * Runnable that starts a drawable's animation when run, so a view can post the start for later;
 * the drawable must be an AnimationDrawable.
 */
package com.allevan.android.goevent.goframework.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

final class AnimationStarter implements Runnable {
	
	private Drawable drawable;
	
	AnimationStarter(Drawable drawable) {
		this.drawable = drawable;
	}
	public final void run() {
		((AnimationDrawable) drawable).start();
	}
}
