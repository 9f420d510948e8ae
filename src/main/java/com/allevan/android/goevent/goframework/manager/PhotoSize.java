package com.allevan.android.goevent.goframework.manager;

/**
 * The photo slots of an object.
 */
public enum PhotoSize {
	PHOTO_1
}
