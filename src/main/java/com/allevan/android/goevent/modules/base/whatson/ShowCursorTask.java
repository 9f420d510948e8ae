package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.util.CursorListTask;
import com.allevan.android.goevent.goframework.util.ListTaskCallback;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * {@link CursorListTask} implementation for fetching {@link ShowItem} data from a {@link Cursor}.
 *
 */
public final class ShowCursorTask extends CursorListTask {
    /** The {@link TagFilter} that will be used to load extras data for each Show item */
    private TagFilter tagFilter;

    /**
     * Creates a new {@link ShowCursorTask}.
     *
     * @param context  - The {@link Context} passed to the task.
     * @param factory  - The {@link TagFilter} used to load the extra data of the current object represented
     *                 in the {@link Cursor}.
     * @param callback - The {@link ListTaskCallback} that will receive the result of this task.
     */
    public ShowCursorTask(Context context, TagFilter factory, ListTaskCallback callback) {
        super(context, callback);

        this.tagFilter = factory;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. Otherwise the items
     * come back sorted by start date and time.
     */
    @Override
    protected final List<ShowItem> buildList(Context context, Cursor cursor) {
        // list of results to return
        List<ShowItem> list = null;

        // parse results from cursor
        if (null != cursor) {
            while (cursor.moveToNext()) {
                if (null == list) {
                    list = new ArrayList<ShowItem>();
                }

                // create a new ListItem from Cursor
                ShowItem item = new ShowItem();
                list.add(item);

                // compute data
                item.startDateTime = AppUtils.getDatetime(cursor,
                        "ShowDateTimeStart");
                item.startTime = AppUtils.getTime(cursor, "ShowTimeStart");
                item.endTime = AppUtils.getTime(cursor, "ShowTimeEnd");
                item.id = AppUtils.getInt(cursor, "ObjectId");
                item.type = AppUtils.getInt(cursor, "ObjectType");
                item.title = AppUtils.getString(cursor, "Title");
                item.venueTitle = AppUtils.getString(cursor, "VenueTitle");
                item.photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");
                // True only when the column is exactly 1. The query writes 0 when the show has no
                // stored end time.
                item.hasEndTime = AppUtils.getInt(cursor, "ShowHasTimeEnd") == 1;
                // Reads extras from the row the cursor is on now, so this must stay before the
                // next moveToNext call.
                item.extra = tagFilter.getTags(context, cursor);
                item.hasLocation =
                        !AppUtils.isNull(cursor, "Latitude") &&
                                !AppUtils.isNull(cursor, "Longitude");
            }
            // The cursor is closed once all rows are read, so a caller must not use it after
            // passing it to this task.
            cursor.close();
        }

        if (null != list) {
            // sort list
            Collections.sort(list, new ShowStartComparator());
        }

        return list;
    }
}
