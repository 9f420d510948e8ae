package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.TagEntry;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.List;

/**
 * A list's tag filter. Rows must carry one of its tag ids (the one the user chose in the
 * {@link FilterHelper}, else any) and none of its exclude ids. Filter ids are offered to the
 * user as choices, with "all"; restricted ids are not. It also reads each row's tags (column
 * "Tags": comma-separated tag ids).
 */
public class TagFilter {

	// ivars
	private final Context context;
	private final FilterHelper helper;
	private final int[] tagIds;
	private final int[] excludeIds;
	private final int type;
	private final int allStringId;
	private final boolean restricted;
	private final TagProvider tagProvider;

	/**
	 * Rows must carry one of the restricted ids
	 */
	public TagFilter(Context context, FilterHelper helper, int[] restrictedIds, int type) {
		this(context, helper, restrictedIds, null, type, 0, true);
	}

	public TagFilter(Context context, FilterHelper helper, int[] tagIds, int type, int allStringId) {
		this(context, helper, tagIds, null, type, allStringId, false);
	}

	public TagFilter(Context context, FilterHelper helper, int[] tagIds, int[] excludeIds, int type, int allStringId) {
		this(context, helper, tagIds, excludeIds, type, allStringId, false);
	}

	/**
	 * @param type        the object type of the rows: 0 event, 1 show, 2 artist, 4 venue
	 * @param allStringId the text of the "all" choice
	 */
	public TagFilter(Context context, FilterHelper helper, int[] tagIds, int[] excludeIds, int type, int allStringId, boolean restricted) {
		this.context = context;
		this.helper = helper;
		this.tagIds = tagIds;
		this.excludeIds = excludeIds;
		this.type = type;
		this.allStringId = allStringId;
		this.restricted = restricted;
		this.tagProvider = new TagProvider(type);
	}

	/**
	 * The tags of the cursor's current row
	 */
	public TagEntry[] getTags(Context context, Cursor cursor) {
		List<TagEntry> tags = tagProvider.getTags(context, AppUtils.getString(cursor, "Tags"));
		return tags.toArray(new TagEntry[tags.size()]);
	}

	/**
	 * The tag ids the user can choose among; none for restricted ids or fewer than two ids
	 */
	public int[] getChoices() {
		return restricted || tagIds == null || tagIds.length < 2 ? new int[0] : tagIds;
	}

	/**
	 * The names of "all" and of each choice, in the order of {@link #getChoices()}
	 */
	public String[] getChoiceNames() {
		int[] choices = getChoices();
		String[] names = new String[choices.length + 1];
		names[0] = StringResources.getInstance(context).getString(allStringId);
		for (int i = 0; i < choices.length; i++) {
			TagEntry tag = tagProvider.getTag(context, choices[i]);
			names[i + 1] = tag != null ? tag.name : String.valueOf(choices[i]);
		}
		return names;
	}

	/**
	 * The SQL condition of the filter, for the ##TAG_FILTER## of a query; "" when it has no ids.
	 *
	 * @param queryHasWhere the condition follows a WHERE of the query ("AND ..."), else it is one ("WHERE ...")
	 * @param args         receives the values of the condition's parameters
	 */
	public String getSqlClause(boolean queryHasWhere, List<String> args) {
		String column = "(',' || REPLACE(IFNULL(" + getTagsColumn() + ", ''), ' ', '') || ',')";
		StringBuilder sql = new StringBuilder();

		int selected = helper != null && !restricted ? helper.getSelectedTagId() : 0;
		int[] ids = selected != 0 ? new int[] { selected } : tagIds;
		if (ids != null && ids.length > 0) {
			sql.append('(');
			for (int i = 0; i < ids.length; i++) {
				sql.append(i > 0 ? " OR " : "").append(column).append(" LIKE ?");
				args.add("%," + ids[i] + ",%");
			}
			sql.append(')');
		}
		if (excludeIds != null) {
			for (int id : excludeIds) {
				sql.append(sql.length() > 0 ? " AND " : "").append(column).append(" NOT LIKE ?");
				args.add("%," + id + ",%");
			}
		}

		if (sql.length() == 0)
			return "";
		return (queryHasWhere ? "AND " : "WHERE ") + sql;
	}

	/** qualified by the table of the type, as the queries join several tables */
	private String getTagsColumn() {
		switch (type) {
			case 0: return "Events.tags";
			case 1: return "ShowsExtended.tags";
			case 2: return "Artists.tags";
			case 4: return "Venues.tags";
			default: return "tags";
		}
	}
}
