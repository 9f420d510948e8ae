package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The user's pins on the interactive maps: table Markers of the user database, served by
 * {@link MarkersProvider}.
 */
public final class MarkersContract {

	public static final String AUTHORITY = "com.allevan.android.livewire.markers";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/markers");

	private MarkersContract() {
	}
}
