/*
 * Binds RSS rows from a cursor to ListCellView cells. The adapter starts without a cursor, so rows
 * appear only once the fragment supplies one. Columns 1, 3 and 8 are read as the title, the
 * thumbnail URL and the date text.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.widget.ListCellView;

import java.util.Date;

import greendroid.widget.AsyncImageView;

/**
 * One cell per RSS item, in the columns of RssQuery.PROJECTION: its title, its date and its
 * thumbnail.
 */
final class RssCursorAdapter
        extends CursorAdapter {

    RssCursorAdapter(final RssListFragment fragment, final Context context) {
        // Flags 0 register no auto-requery or content observer; the cursor is refreshed only when
        // a new one is supplied.
        super(context, null, 0);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return new ListCellView(context);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ListCellView cell = (ListCellView) view;
        cell.setTitle(cursor.getString(1));

        // When parseDatetime gives null, the subtitle is set to null instead of a formatted date.
        final Date date = QueryHelper.parseDatetime(cursor.getString(8));
        cell.setSubtitle(date == null ? null : DateTimeUtils.format(context, DateFormatPattern.EEdMMMMHHmm, date));

        final String thumbnail = cursor.getString(3);
        final AsyncImageView image = cell.getImageView();
        // A null or empty thumbnail hides the image with GONE, so its space is removed from the
        // cell.
        if (TextUtils.isEmpty(thumbnail)) {
            image.setVisibility(View.GONE);
        } else {
            image.setUrl(thumbnail);
        }
    }
}
