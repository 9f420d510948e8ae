/*
 * Serves two tables, Rss and Tweets, from the database of a FeedDatabaseHelper created in
 * onCreate. A static UriMatcher routes "rss", "rss/type/#" and "tweets"; query and delete build
 * their SQL through QueryBuilder, and the typed RSS URI adds an rss_type filter taken from its
 * third path segment. bulkInsert is the batch write path: it inserts the batch in one transaction
 * and may flag the newest existing row as a header. It then trims the table by deleting the oldest
 * rows beyond a fixed cap. update changes nothing and returns 0.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.QueryBuilder;

import java.util.Arrays;
import java.util.List;

public class FeedProvider extends ContentProvider
{
    private static final String TAG = FeedProvider.class.getSimpleName();
    private static final UriMatcher uriMatcher;

    /**
     * Match codes returned by uriMatcher and switched on in every operation.
     */
    private static final int FEED_RSS = 100;
    private static final int FEED_RSS_BY_TYPE = 101;
    private static final int FEED_TWITTER = 200;

    private FeedDatabaseHelper dbHelper;

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values)
    {
        Log.v(TAG, "bulkInsert(uri=" + uri + ", values=" + values + ")");

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsInserted = 0;
        switch (uriMatcher.match(uri))
        {
            case FEED_RSS:
            case FEED_RSS_BY_TYPE:
            {
                // An empty batch returns 0 without touching the database.
                if (values.length == 0)
                {
                    break;
                }

                // The whole batch is treated as one feed type, taken from the first value; if that
                // value has no rss_type, getAsInteger yields null and unboxing throws.
                final int rssType = values[0].getAsInteger("rss_type");

                long headerId = -1;
                int count = 0;

                // Goes through this provider's own query, sorted newest first, so the first row's
                // first projected column is read as the newest existing row's id and the cursor
                // count as the rows already stored for this type.
                final Cursor c = query(uri, RssQuery.PROJECTION, "rss_type=" + rssType, null, "date DESC");
                if (c != null)
                {
                    if (c.moveToFirst())
                    {
                        headerId = c.getLong(0);
                        count = c.getCount();
                    }

                    c.close();
                }

                db.beginTransaction();
                try
                {
                    for (final ContentValues value : values)
                    {
                        try
                        {
                            final long insertedRow = db.insertOrThrow("Rss", null, value);

                            if (insertedRow != -1)
                            {
                                ++rowsInserted;
                            }
                        }
                        catch (SQLException e)
                        {
                            // A conflicting row is updated by its _id instead of inserted, and it
                            // does not count toward rowsInserted.
                            final Long id = value.getAsLong("_id");
                            db.update("Rss", value, "_id=" + id, null);
                        }
                    }

                    // The header is flagged only when every value was a fresh insert and rows
                    // existed before. With 3 stored rows and 5 new ones, the newest of the old 3
                    // is flagged; one conflict (4 of 5 inserted) skips the flag.
                    if (rowsInserted == values.length && headerId != -1)
                    {
                        Log.v(TAG, "bulkInsert add header");
                        final ContentValues cv = new ContentValues();
                        cv.put("header_flag", 1);
                        db.update("Rss", cv, "_id=" + headerId, null);
                    }

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                // Clean DB
                final int maxEntries = 100;
                // With 98 stored rows of this type and 5 inserted, 103 exceeds 100, so the 3
                // oldest rows of that type are deleted.
                if (count + rowsInserted > maxEntries)
                {
                    Log.v(TAG, "DELETE");
                    db.beginTransaction();
                    try
                    {
                        Log.v(TAG, "DELETE");
                        db.execSQL("DELETE FROM Rss WHERE _id IN (SELECT _id FROM Rss WHERE rss_type=" + rssType + " ORDER BY date ASC LIMIT ?)", new String[]{Integer.toString(count + rowsInserted - maxEntries)});

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }

                break;
            }

            case FEED_TWITTER:
            {
                long headerId = -1;
                int count = 0;

                // Tweets are counted and trimmed across the whole table, not per type.
                final Cursor c = query(uri, TweetProjection.COLUMNS, null, null, "created_at DESC");
                if (c != null)
                {
                    if (c.moveToFirst())
                    {
                        headerId = c.getLong(0);
                        count = c.getCount();
                    }

                    c.close();
                }

                db.beginTransaction();
                try
                {
                    for (final ContentValues value : values)
                    {
                        try
                        {
                            // Unlike RSS, a conflicting tweet is neither updated nor counted.
                            final long insertedRow = db.insertOrThrow("Tweets", null, value);

                            if (insertedRow != -1)
                            {
                                ++rowsInserted;
                            }
                        }
                        catch (SQLException e)
                        {
                            // Rows that fail to insert are skipped
                        }
                    }

                    if (rowsInserted == values.length && headerId != -1)
                    {
                        Log.v(TAG, "bulkInsert add header");
                        final ContentValues cv = new ContentValues();
                        cv.put("header_flag", 1);
                        db.update("Tweets", cv, "_id=" + headerId, null);
                    }

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                // Clean DB
                final int maxEntries = 500;
                // The cap is 500 rows for the whole Tweets table; the excess is removed oldest
                // first by created_at.
                if (count + rowsInserted > maxEntries)
                {
                    Log.v(TAG, "DELETE");
                    db.beginTransaction();
                    try
                    {
                        Log.v(TAG, "DELETE");
                        db.execSQL("DELETE FROM Tweets WHERE _id IN (SELECT _id FROM Tweets ORDER BY created_at ASC LIMIT ?)", new String[]{Integer.toString(count + rowsInserted - maxEntries)});

                        db.setTransactionSuccessful();
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }

                break;
            }

            default:
                // The ContentProvider default calls insert for each value, so an unmatched URI
                // with a non-empty batch throws from insert.
                rowsInserted = super.bulkInsert(uri, values);
                break;
        }

        return rowsInserted;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {
        Log.v(TAG, "insert(uri=" + uri + ")");
        Uri resultUri = null;

        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match)
        {
            case FEED_RSS_BY_TYPE:
            case FEED_RSS:
            {
                // RSS inserts return a null URI; only tweet inserts build a row URI.
                db.insertOrThrow("Rss", null, values);
                break;
            }
            case FEED_TWITTER:
                final long rowId = db.insertOrThrow("Tweets", null, values);
                resultUri = TweetUriBuilder.buildUri(rowId);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return resultUri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        Log.v(TAG, "delete(uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ")");

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final QueryBuilder builder = new QueryBuilder();

        int rowCount = 0;
        final int match = uriMatcher.match(uri);
        final List<String> paths = uri.getPathSegments();
        switch (match)
        {
            case FEED_RSS:
            {
                builder.table("Rss");
                builder.where(selection, selectionArgs);
                rowCount = builder.delete(db);
                break;
            }
            case FEED_RSS_BY_TYPE:
            {
                // For "rss/type/5" the segments are [rss, type, 5], so index 2 is the type value
                // "5".
                final String type = paths.get(2);
                builder.table("Rss");
                builder.where("rss_type=?", type);
                builder.where(selection, selectionArgs);
                rowCount = builder.delete(db);
                break;
            }

            case FEED_TWITTER:
                builder.table("Tweets");
                builder.where(selection, selectionArgs);
                rowCount = builder.delete(db);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return rowCount;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final QueryBuilder builder = new QueryBuilder();

        Cursor cursor;
        final int match = uriMatcher.match(uri);
        final List<String> paths = uri.getPathSegments();
        switch (match)
        {
            case FEED_RSS:
                builder.table("Rss");
                builder.where(selection, selectionArgs);
                cursor = builder.query(db, projection, sortOrder);
                break;
            case FEED_RSS_BY_TYPE:
                final String type = paths.get(2);
                builder.table("Rss");
                builder.where("rss_type=?", type);
                builder.where(selection, selectionArgs);
                cursor = builder.query(db, projection, sortOrder);
                break;
            case FEED_TWITTER:
                builder.table("Tweets");
                builder.where(selection, selectionArgs);
                cursor = builder.query(db, projection, sortOrder);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
    {
        // Ignores all arguments and always reports 0 rows changed.
        return 0;
    }

    @Override
    public String getType(final Uri uri)
    {
        final String type;
        switch (uriMatcher.match(uri))
        {
            case FEED_RSS:
            case FEED_RSS_BY_TYPE:
                // Both RSS URIs report the same directory MIME type.
                type = "vnd.android.cursor.dir/vnd.goevent.rss";
                break;
            case FEED_TWITTER:
                type = "vnd.android.cursor.dir/vnd.goevent.twitter";
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    @Override
    public boolean onCreate()
    {
        dbHelper = new FeedDatabaseHelper(getContext());
        return true;
    }

    static
    {
        // Unregistered URIs match NO_MATCH and reach the default branches, which throw; "#"
        // accepts only a numeric segment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.allevan.android.livewire.feed", "rss", FEED_RSS);
        uriMatcher.addURI("com.allevan.android.livewire.feed", "rss/type/#", FEED_RSS_BY_TYPE);
        uriMatcher.addURI("com.allevan.android.livewire.feed", "tweets", FEED_TWITTER);
    }
}
