package com.allevan.android.goevent.gcframework.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the selection of a query or delete on one table: each where() clause is ANDed to the
 * others, its arguments kept as parameters.
 */
public final class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public QueryBuilder table(final String table) {
        this.table = table;
        return this;
    }

    /**
     * Add a clause; an empty one is ignored
     */
    public QueryBuilder where(final String clause, final String... args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(clause).append(')');
        if (args != null) {
            for (final String arg : args) {
                selectionArgs.add(arg);
            }
        }
        return this;
    }

    public Cursor query(final SQLiteDatabase db, final String[] columns, final String orderBy) {
        return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int delete(final SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[0]);
    }
}
