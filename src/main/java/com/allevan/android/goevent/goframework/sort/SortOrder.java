package com.allevan.android.goevent.goframework.sort;

/**
 * The columns, in order, of a row's value (as for an ORDER BY).
 */
public class SortOrder {

	public final String[] columns;

	public SortOrder(String... columns) {
		this.columns = columns;
	}
}
