package com.allevan.android.goevent.modules.base.maplist;

import com.allevan.android.goevent.goframework.manager.ContentType;

/**
 * Plain mutable holder for one map entry. The adapter compares section between neighbouring rows
 * to decide where a header is drawn.
 */
final class MapListItem {
    /** The type of this item */
    public ContentType type;

    /** The Id of this item */
    public int id;

    /** The title of this item */
    public String title;

    /** The section in which this item will be displayed */
    public String section;

    public MapListItem(ContentType type, int id, String title, String section) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.section = section;
    }
}
