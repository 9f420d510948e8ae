package com.allevan.android.goevent.modules.base.schedule.events;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.ColumnSectioner;
import com.allevan.android.goevent.goframework.section.Sectioner;
import com.allevan.android.goevent.goframework.widget.CursorItemFactory;

/**
 * Sections the list by the value of each row's Title column.
 */
final class EventTitleFactory implements CursorItemFactory {

    @Override
    public final Sectioner<?> createItem(Cursor cursor) {
        return new ColumnSectioner(cursor, "Title");
    }

}
