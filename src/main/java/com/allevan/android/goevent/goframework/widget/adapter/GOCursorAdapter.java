package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.sort.SortOrder;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter of schedule rows (columns Title, Subtitle, ObjectType, PhotoSuffix, Tags and the id
 * column) in list cells, in sections: a cell shows the header of its row's section when that
 * section differs from the previous row's.
 */
public abstract class GOCursorAdapter extends BaseCursorAdapter {

	private final String idColumnName;
	private final CellSize size;
	private final TagFilter filter;

	public GOCursorAdapter(Context context, Cursor cursor, String idColumnName, CellSize size, TagFilter filter) {
		super(context, cursor);
		this.idColumnName = idColumnName;
		this.size = size;
		this.filter = filter;
	}

	/**
	 * The section of the cursor's current row; null for no sections
	 */
	public abstract SectionKey<?> getKey(Cursor cursor);

	protected abstract ListCellView createItemView(Context context);

	/** the column of the object id of a row */
	protected String getIdColumnName() {
		return idColumnName;
	}

	/** the view type of the cells, below {@link #getItemViewTypeCount()} */
	public int getLayoutType() {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	/**
	 * The columns of the row's time: date and time of the start, date and time of the end; the
	 * subtitle shows it. Null for none.
	 */
	public SortOrder getSectionGroup() {
		return null;
	}

	/** the columns that the subtitle shows after the time; null for the Subtitle column */
	public SortOrder getSortOrder() {
		return null;
	}

	/**
	 * Moves the cursor to the row
	 */
	@Override
	public long getItemId(int position) {
		return getCursor().moveToPosition(position) ? AppUtils.getInt(getCursor(), getIdColumnName()) : -1;
	}

	@Override
	public int getItemViewType(int position) {
		return getLayoutType();
	}

	@Override
	public int getViewTypeCount() {
		return getItemViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		SectionKey<?> previous = position > 0 && cursor.moveToPosition(position - 1) ? getKey(cursor) : null;
		cursor.moveToPosition(position);
		SectionKey<?> key = getKey(cursor);

		ListCellView cell = (ListCellView) super.getView(position, convertView, parent);
		cell.setSection(key != null && !key.equals(previous) ? key.getTitle(context) : null);
		return cell;
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		ListCellView cell = createItemView(context);
		cell.setSize(size);
		return cell;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListCellView cell = (ListCellView) view;
		cell.setTitle(AppUtils.getString(cursor, "Title"));
		cell.setSubtitle(getSubtitle(context, cursor));
		ImageLoader.getInstance(context).loadImage(cell.getImageView(), AppUtils.getInt(cursor, "ObjectType"),
				AppUtils.getInt(cursor, getIdColumnName()), AppUtils.getString(cursor, "PhotoSuffix"));
		cell.setTags(filter != null ? filter.getTags(context, cursor) : null);
	}

	private String getSubtitle(Context context, Cursor cursor) {
		SortOrder time = getSectionGroup();
		SortOrder columns = getSortOrder();
		if (time == null && columns == null)
			return AppUtils.getString(cursor, "Subtitle");

		List<String> parts = new ArrayList<String>();
		if (time != null && !AppUtils.isNull(cursor, time.columns[1])) {
			parts.add(DateTimeUtils.formatTimeRange(context,
					AppUtils.getDate(cursor, time.columns[0]), AppUtils.getTime(cursor, time.columns[1]),
					AppUtils.getDate(cursor, time.columns[2]), AppUtils.getTime(cursor, time.columns[3])));
		}
		for (int i = 0; columns != null && i < columns.columns.length; i++) {
			String value = AppUtils.getString(cursor, columns.columns[i]);
			if (!TextUtils.isEmpty(value))
				parts.add(value);
		}
		return TextUtils.join(", ", parts);
	}
}
