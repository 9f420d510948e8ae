/*
 * Produces the title sort's section keys: each cursor row becomes a TitleSectionKey built from its
 * Title column, for use by TITLE_SORT in ArtistListFragment.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.database.Cursor;

import com.allevan.android.goevent.goframework.section.TitleSectionKey;
import com.allevan.android.goevent.goframework.widget.CursorItemFactory;

final class TitleItemFactory implements CursorItemFactory {

	@Override
	public final com.allevan.android.goevent.goframework.section.SectionKey<?> createItem(final Cursor cursor) {
		return new TitleSectionKey(cursor, "Title");
	}

}
