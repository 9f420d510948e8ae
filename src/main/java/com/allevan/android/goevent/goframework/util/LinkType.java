package com.allevan.android.goevent.goframework.util;

/**
 * The kinds of stream URLs.
 */
public enum LinkType {
	LINK_TYPE_SOUNDCLOUD,
	LINK_TYPE_DEEZER,
	LINK_TYPE_SHOUTCAST,
	LINK_TYPE_HTTP,
	/** none of the above, or no URL at all */
	LINK_TYPE_OTHER
}
