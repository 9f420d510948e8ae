/*
 * Section-key factory behind the title sort: EventListAdapter.getKey calls it through the current
 * sort, and each row's key is a TitleSectionKey built from its Title column.
 */
package com.allevan.android.goevent.modules.base.schedule.events;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.section.TitleSectionKey;
import com.allevan.android.goevent.goframework.widget.CursorItemFactory;

final class EventTitleFactory implements CursorItemFactory {

    @Override
    public final SectionKey<?> createItem(Cursor cursor) {
        return new TitleSectionKey(cursor, "Title");
    }

}
