package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * A CursorAdapter whose item views are made without a cursor, so they can also be made for a
 * pager.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public BaseCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    public abstract View newView(Context context, ViewGroup parent);

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, parent);
    }
}
