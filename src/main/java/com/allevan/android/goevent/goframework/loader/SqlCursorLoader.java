package com.allevan.android.goevent.goframework.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads a query of the schedule database, with the tag filter's condition in place of
 * ##TAG_FILTER## and the sort in place of ##SORT_ORDER##. A cursor that its receiver closed is
 * loaded again when the loader starts.
 */
public class SqlCursorLoader extends AsyncTaskLoader<Cursor> {

	private static final String TAG = SqlCursorLoader.class.getSimpleName();

	// ivars
	private final String sql;
	private final TagFilter filter;
	private final boolean queryHasWhere;
	private final String orderBy;
	private final String[] selectionArgs;
	private Cursor cursor;

	/**
	 * For a query whose ##TAG_FILTER## follows its WHERE and that has no ##SORT_ORDER##
	 */
	public SqlCursorLoader(Context context, String sql, TagFilter filter) {
		this(context, sql, filter, true, null);
	}

	/**
	 * @param selectionArgs the values of the query's own parameters, which come before the filter's
	 */
	public SqlCursorLoader(Context context, String sql, TagFilter filter, boolean queryHasWhere, String orderBy, String... selectionArgs) {
		super(context);
		this.sql = sql;
		this.filter = filter;
		this.queryHasWhere = queryHasWhere;
		this.orderBy = orderBy;
		this.selectionArgs = selectionArgs;
	}

	@Override
	public Cursor loadInBackground() {
		List<String> args = new ArrayList<String>(Arrays.asList(selectionArgs));
		String query = sql.replace("##TAG_FILTER##", filter == null ? "" : filter.getSqlClause(queryHasWhere, args));
		if (orderBy != null)
			query = query.replace("##SORT_ORDER##", orderBy);
		try {
			Cursor result = DatabaseHelper.getInstance(getContext()).getDatabase().rawQuery(query, args.toArray(new String[args.size()]));
			// fills the cursor window here, in the background
			result.getCount();
			return result;
		} catch (SQLException e) {
			Log.e(TAG, "Query failed: " + query, e);
			return null;
		}
	}

	@Override
	public void deliverResult(Cursor result) {
		if (isReset()) {
			if (result != null)
				result.close();
			return;
		}
		Cursor old = cursor;
		cursor = result;
		if (isStarted())
			super.deliverResult(result);
		if (old != null && old != result && !old.isClosed())
			old.close();
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null && !cursor.isClosed())
			deliverResult(cursor);
		if (takeContentChanged() || cursor == null || cursor.isClosed())
			forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor result) {
		if (result != null && !result.isClosed())
			result.close();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}
}
