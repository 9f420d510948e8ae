package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of the rows of a cursor. Unlike android's CursorAdapter it needs no "_id" column.
 * A view of a row is bound with the cursor moved to that row, where it stays.
 */
public abstract class BaseCursorAdapter extends BaseAdapter {

	protected final Context context;
	private Cursor cursor;

	public BaseCursorAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Show the rows of another cursor; the former one is not closed
	 */
	public void swapCursor(Cursor cursor) {
		this.cursor = cursor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
	}

	/**
	 * @return the cursor moved to the row
	 */
	@Override
	public Object getItem(int position) {
		return cursor.moveToPosition(position) ? cursor : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		cursor.moveToPosition(position);
		View view = convertView != null ? convertView : newView(context, parent);
		bindView(view, context, cursor);
		return view;
	}

	public abstract View newView(Context context, ViewGroup parent);

	public abstract void bindView(View view, Context context, Cursor cursor);
}
