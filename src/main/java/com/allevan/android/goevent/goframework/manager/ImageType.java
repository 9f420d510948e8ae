package com.allevan.android.goevent.goframework.manager;

/**
 * The kinds of object images.
 */
public enum ImageType {
	THUMBNAIL
}
