/*
 * Stores and serves the photos of one album at a time; the album is the last path segment of the
 * URI. bulkInsert swaps that album's photos for the given ones in one transaction and notifies the
 * URI, and query returns only that album's rows and reloads on the notice.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The photos of each album, by the album's local _id. A bulkInsert replaces that album's photos.
 */
public class PhotosContentProvider extends ContentProvider
{
    private static final Uri ALBUMS_URI = Uri.parse("content://com.allevan.android.livewire.photos/albums");

    /**
     * Example: album 7 gives .../albums/7, whose last segment "7" is the album_id that both query
     * and bulkInsert match on.
     */
    public static Uri getOnePhotoContentUri(final int albumId)
    {
        return Uri.withAppendedPath(ALBUMS_URI, Integer.toString(albumId));
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values)
    {
        final SQLiteDatabase db = PhotosDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        db.beginTransaction();
        try
        {
            db.delete("Photos", "album_id=?", new String[] {uri.getLastPathSegment()});
            for (final ContentValues value : values)
            {
                // Values are inserted as given, so album_id comes from them and not from the URI;
                // they must carry the URI's album id for query and the next bulkInsert to find
                // them.
                db.insert("Photos", null, value);
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Counts every value given, whether or not its insert added a row.
        return values.length;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder)
    {
        // The caller's selection and arguments are ignored; only the album filter applies.
        final Cursor cursor = PhotosDatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query("Photos", projection, "album_id=?", new String[] {uri.getLastPathSegment()}, null, null,
                        sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {
        throw new UnsupportedOperationException("Photos come by bulkInsert: " + uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(final Uri uri)
    {
        return "vnd.android.cursor.dir/vnd.goevent.photo";
    }
}
