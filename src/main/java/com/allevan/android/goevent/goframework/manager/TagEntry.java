package com.allevan.android.goevent.goframework.manager;

/**
 * A tag of the schedule: its id and its name (the Tags table).
 */
public final class TagEntry {

	public final int id;
	public final String name;

	public TagEntry(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
