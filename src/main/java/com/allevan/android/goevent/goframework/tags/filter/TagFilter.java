package com.allevan.android.goevent.goframework.tags.filter;

import android.content.Context;

import java.util.Locale;

/**
 * Keeps the rows of one object type (0 event, 1 show, 2 artist, 4 venue) whose tags, a
 * comma-separated list of tag ids, hold one of the given ids.
 */
public class TagFilter {

	private final int[] tagIds;
	private final int objectType;

	public TagFilter(Context context, Object filterHelper, int[] tagIds, int objectType, int allStringId) {
		this.tagIds = tagIds;
		this.objectType = objectType;
	}

	/**
	 * The condition for ##TAG_FILTER##, to follow the query's WHERE (AND ...) or to be it
	 */
	public String getSqlClause(boolean queryHasWhere) {
		if (tagIds == null || tagIds.length == 0)
			return "";
		String column;
		switch (objectType) {
			case 0: column = "Events.tags"; break;
			case 1: column = "ShowsExtended.tags"; break;
			case 2: column = "Artists.tags"; break;
			default: column = "Venues.tags"; break;
		}
		StringBuilder clause = new StringBuilder(queryHasWhere ? "AND (" : "WHERE (");
		for (int i = 0; i < tagIds.length; i++) {
			// the ids are ints, written as digits only
			clause.append(i == 0 ? "" : " OR ").append(String.format(Locale.US, "(',' || %s || ',') LIKE '%%,%d,%%'", column, tagIds[i]));
		}
		return clause.append(")").toString();
	}
}
