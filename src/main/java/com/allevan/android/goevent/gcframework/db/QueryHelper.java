package com.allevan.android.goevent.gcframework.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.filter.TagFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Raw queries on the schedule database, and the parsing of its date and time texts.
 */
public final class QueryHelper {

    private static final String TAG = QueryHelper.class.getSimpleName();

    private QueryHelper() {
    }

    /**
     * Run a raw query; null when it fails
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql) {
        try {
            return db.rawQuery(sql, null);
        } catch (SQLException e) {
            Log.e(TAG, "Query failed: " + sql, e);
            return null;
        }
    }

    public static Cursor query(SQLiteDatabase db, String sql) {
        return rawQuery(db, sql);
    }

    /**
     * Fill a list query's ##TAG_FILTER## with the filter's condition, whose values stay
     * parameters ("?": run the query with {@link #query(SQLiteDatabase, String, TagFilter)}),
     * and its ##SORT_ORDER## with the sort order
     */
    public static String buildQuery(String sql, TagFilter filter, String orderBy) {
        String clause = filter == null ? "" : filter.getSqlClause(true, new ArrayList<String>());
        String query = sql.replace("##TAG_FILTER##", clause);
        return orderBy == null ? query : query.replace("##SORT_ORDER##", orderBy);
    }

    /**
     * Run a query built by {@link #buildQuery} with the filter's values; null when it fails
     */
    public static Cursor query(SQLiteDatabase db, String sql, TagFilter filter) {
        List<String> args = new ArrayList<String>();
        if (filter != null)
            filter.getSqlClause(true, args);
        try {
            return db.rawQuery(sql, args.toArray(new String[args.size()]));
        } catch (SQLException e) {
            Log.e(TAG, "Query failed: " + sql, e);
            return null;
        }
    }

    /** 'yyyy-MM-dd HH:mm:ss' */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** 'yyyy-MM-dd' (a longer text, such as a datetime, is read up to its date); null when unreadable */
    public static Date parseDate(String text) {
        return parse("yyyy-MM-dd", text);
    }

    /** 'HH:mm:ss'; null when unreadable */
    public static Date parseTime(String text) {
        return parse("HH:mm:ss", text);
    }

    /** 'yyyy-MM-dd HH:mm:ss'; null when unreadable */
    public static Date parseDatetime(String text) {
        return parse("yyyy-MM-dd HH:mm:ss", text);
    }

    private static Date parse(String pattern, String text) {
        if (text == null)
            return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
