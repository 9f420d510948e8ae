package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The address of a schedule item that a reminder alarm carries (its id is appended).
 */
public final class ShowContent {

	public static final Uri CONTENT_URI = Uri.parse("content://com.allevan.android.livewire.schedule/shows");

	private ShowContent() {
	}
}
