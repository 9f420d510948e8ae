package com.allevan.android.goevent.goframework.widget;

/**
 * Told when the user turned a favorite on in a row.
 */
public interface FavoriteToggleListener {

	void onFavoriteToggled();
}
