/*
 * Keeps the Albums table of the photo database in step with a full album list from the content
 * server and serves it read-only. bulkInsert matches each album by goevent_id, updating or adding
 * it, then deletes the rest in one transaction and notifies the URI; query cursors watch that URI,
 * so they reload after each sync.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The photo albums synced from the content server. A bulkInsert replaces the whole set; an album
 * that comes again keeps its _id.
 */
public class AlbumsContentProvider extends ContentProvider
{
    public static final Uri ALBUM_CONTENT_URI = Uri.parse("content://com.allevan.android.livewire.albums/albums");

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values)
    {
        final SQLiteDatabase db = PhotosDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        final String[] ids = new String[values.length];
        final StringBuilder marks = new StringBuilder();
        db.beginTransaction();
        try
        {
            // Example: rows a and c exist and the values hold a and b; a is updated and keeps its
            // _id, b is inserted, and the delete below removes c because its goevent_id is not
            // among the bound ids.
            for (int i = 0; i < values.length; i++)
            {
                ids[i] = values[i].getAsString("goevent_id");
                marks.append(i == 0 ? "?" : ",?");
                if (db.update("Albums", values[i], "goevent_id=?", new String[] {ids[i]}) == 0)
                {
                    db.insert("Albums", null, values[i]);
                }
            }
            // Albums that are no longer on the server go.
            db.delete("Albums", "goevent_id NOT IN (" + marks + ")", ids);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Sent only after the transaction ends, so a cursor reloading on this notice sees the
        // committed set.
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder)
    {
        final Cursor cursor = PhotosDatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query("Albums", projection, selection, selectionArgs, null, null, sortOrder);
        // Lets a bulkInsert on the same URI make this cursor reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values)
    {
        throw new UnsupportedOperationException("Albums come by bulkInsert: " + uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs)
    {
        // Albums leave only through a bulkInsert that omits them; this reports nothing deleted.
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
        return "vnd.android.cursor.dir/vnd.goevent.album";
    }
}
