package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.List;

/**
 * Builds a list from a cursor in the background and hands it to its callback, unless the task
 * was detached or cancelled.
 */
public abstract class CursorListTask extends AsyncTask<Cursor, Void, List> {

	private Context context;
	private ListTaskCallback callback;

	protected CursorListTask(Context context, ListTaskCallback callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	/**
	 * Build the list (runs in the background)
	 */
	protected abstract List buildList(Context context, Cursor cursor);

	@Override
	protected final List doInBackground(Cursor... cursors) {
		return buildList(context, cursors[0]);
	}

	@Override
	protected final void onPostExecute(List list) {
		if (callback != null)
			callback.onListLoaded(list);
	}

	/**
	 * The callback is not told of the result
	 */
	public final void detach() {
		callback = null;
	}
}
