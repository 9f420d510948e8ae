package com.allevan.android.goevent.goframework.widget;

/**
 * The heights of list cells.
 */
public enum CellSize {
	Small(56),
	Large(88);

	/** the height, in dp */
	final int height;

	CellSize(int height) {
		this.height = height;
	}
}
