/*
 * Builds the detail screen of one event from the event row selected by getSelectQuery, plus artist
 * and show rows that this class queries itself. getItems produces the block above the sections:
 * header items, the event's tags and its subtitle. getSections fills each numbered section that
 * getTypeIds lists. The artist and show sections look up rows whose object_id is getObjectId() and
 * whose object_type is 0. Every section id that getSections handles ends with addFooterItems.
 */
package com.allevan.android.goevent.modules.base.schedule.events;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.TagEntry;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagProvider;
import com.allevan.android.goevent.goframework.widget.detail.item.ButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.DescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.EventItem;
import com.allevan.android.goevent.goframework.widget.detail.item.HeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.SeparatorItem;
import com.allevan.android.goevent.goframework.widget.detail.item.ShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.SubtitleItem;
import com.allevan.android.goevent.goframework.widget.detail.item.TagItem;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.schedule.ScheduleBase;

import greendroid.widget.a.c;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventDetailFragment extends ScheduleBase {

    /**
     * Passes 0 to ScheduleBase.
     */
    public EventDetailFragment() {
        super(0);
    }

    @Override
    protected final String getSelectQuery() {
        // %1$d takes the event id. The aliases are the names read through getValue ("Title",
        // "Subtitle", "Description", "Tags"), so renaming one breaks its lookup.
        return "SELECT Events._id             AS Id, " +
               "Events.title            AS Title, " +
               "Events.subtitle        AS Subtitle, " +
               "Events.photo_credit    AS PhotoCredit, " +
               "Events.photo_credit2    AS PhotoCredit2, " +
               "Events.photo_suffix   AS PhotoSuffix, " +
               "Events.photo_suffix2  AS PhotoSuffix2, " +
               "Events.description        AS Description, " +
               "Events.link1            AS Link1, " +
               "Events.link2            AS Link2, " +
               "Events.link3            AS Link3, " +
               "Events.link4            AS Link4, " +
               "Events.link5            AS Link5, " +
               "Events.link6            AS Link6, " +
               "Events.generic1        AS Generic1, " +
               "Events.generic2        AS Generic2, " +
               "Events.generic3        AS Generic3, " +
               "Events.generic4        AS Generic4, " +
               "Events.generic5        AS Generic5, " +
               "Events.generic6        AS Generic6, " +
               "Events.tags         AS Tags " +
               "FROM Events " +
               "WHERE Events._id = %1$d";
    }

    @Override
    protected final int[] getTypeIds() {
        // The ids in this array are the values getSections switches on; an id other than 1 to 6
        // gets null.
        return DetailConfig.EVENT_DETAIL_SECTIONS;
    }

    /**
     * Returns null for any case not handled below.
     */
    @Override
    protected final ArrayList getSections(int sectionId) {
        // Stays null for an unhandled section id, and the caller receives that null.
        ArrayList items = null;

        switch (sectionId) {
            case 1:
                items = new ArrayList();

                String description = getValue("Description");
                // With an empty or null description the section holds only what addFooterItems adds.
                if (!TextUtils.isEmpty(description)) {
                    // Only "&amp;" is unescaped; other entities stay as stored.
                    description = description.replaceAll("&amp;", "&");
                    items.add(new DescriptionItem(description));
                }
                addFooterItems(items);
                break;
            case 2:
                items = new ArrayList();
                addLinkItems(items);
                // Cases 2 and 3 call finishSection with true before the footer is added, like the
                // artist section. The show section passes false instead.
                finishSection(items, true);
                addFooterItems(items);
                break;
            case 3:
                items = new ArrayList();
                addGenerics(items);
                finishSection(items, true);
                addFooterItems(items);
                break;
            case 4:
                items = buildArtistSection();
                break;
            case 5: {
                items = new ArrayList();
                // The button label is string resource 114. Taps go to shareListener.
                items.add(new ButtonItem(StringResources.getInstance(getActivity()).getString(114), "detail_button_share_android", shareListener));
                addFooterItems(items);
                break;
            }
            case 6:
                items = buildShowSection();
                break;
            default:
                break;
        }

        return items;
    }

    @Override
    protected final ArrayList<c> getItems() {
        final ArrayList<c> items = new ArrayList<c>();

        // Any items added here switch the method into section mode. In section mode the footer is
        // not added at the end of this method.
        addHeaderItems(items);

        final boolean useSections = items.size() > 0;

        // Tags for the event row are read with a TagProvider built with 0. The show rows use one
        // built with 1.
        final TagProvider tagProvider = new TagProvider(0);
        final List<TagEntry> tagEntries = tagProvider.getTags(getActivity(), getValue("Tags"));
        for (final TagEntry tagEntry : tagEntries) {
            items.add(new TagItem(tagEntry.name, tagEntry.id));
        }

        final String subtitle = getValue("Subtitle");
        if (subtitle != null && !TextUtils.isEmpty(subtitle)) {

            //Add Separator only if theres something before
            if ((useSections && items.size() > 1) || (!useSections && items.size() > 0)) {
                items.add(new SeparatorItem());
            }

            items.add(new SubtitleItem(subtitle));
        }

        // When header items exist, this method adds no footer.
        if (!useSections) {
            addFooterItems(items);
        }

        return items;
    }

    /**
     * Finds the artists that perform in this event's shows by joining Shows, Performances and
     * Artists. DISTINCT lists an artist who plays several shows only once. Rows are ordered by the
     * artists' sort_order, then by localized title and subtitle. Each row becomes an EventItem
     * whose intent opens the artist's own detail, with object type 2. The section header goes in
     * only when at least one artist was found. An empty section still gets finishSection and the
     * footer.
     */
    private ArrayList buildArtistSection() {
        final String artistQuery = String.format(
                Locale.US,
                "SELECT DISTINCT Artists._id        AS Id, " +
                "Artists.title       AS Title, " +
                "Artists.subtitle   AS Subtitle, " +
                "Artists.photo_suffix   AS PhotoSuffix, " +
                "Artists.tags       AS Tags, " +
                "2                   AS TagType " +
                "FROM Shows, Performances, Artists " +
                "WHERE Shows.object_id = %1$d AND Shows.object_type = %2$d AND Performances.show_id = Shows._id AND Artists._id = Performances.artist_id " +
                "ORDER BY " +
                "Artists.sort_order, " +
                "Title COLLATE LOCALIZED, " +
                "Subtitle COLLATE LOCALIZED ASC",
                getObjectId(),
                0
        );

        final ArrayList items = new ArrayList();
        // The query's constant "2 AS TagType" column is part of every row this filter reads tags
        // from.
        final TagFilter tagFilter = new TagFilter(getActivity(), null, null, 2, 0);

        final Cursor artistCursor = QueryHelper.query(DatabaseHelper.getInstance(getActivity()).getDatabase(), artistQuery);
        if (artistCursor != null) {
            while (artistCursor.moveToNext()) {
                final EventItem item = new EventItem();
                final Context context = getActivity().getApplicationContext();

                // The row's Id is used twice: as the detail intent's id and as objectId.
                item.setIntent(DetailIntentFactory.createDetailIntent(context, 2, AppUtils.getInt(artistCursor, "Id")));
                item.title = AppUtils.getString(artistCursor, "Title");
                item.objectId = AppUtils.getInt(artistCursor, "Id");
                item.objectType = 2;
                item.photoSuffix = AppUtils.getString(artistCursor, "PhotoSuffix");
                item.tags = tagFilter.getTags(getActivity(), artistCursor);
                item.setSubtitle(AppUtils.getString(artistCursor, "Subtitle"));

                items.add(item);
            }

            // The cursor is closed after the last row. A null cursor simply leaves the list empty.
            artistCursor.close();
        }

        if (items.size() > 0) {
            // Inserted at index 0, so the header sits above the artist items. The header label is
            // string resource 51536.
            items.add(0, new HeaderItem(StringResources.getInstance(getActivity()).getString(51536)));
        }

        finishSection(items, true);
        addFooterItems(items);
        return items;
    }

    /**
     * Lists the shows of this event at venues that have a title and rows whose date_start is set.
     * Rows are ordered by the shows' sort_order, start date and start time. Each kept row becomes
     * a ShowItem. The whole list then goes through prepareShowItems and finishSection with false
     * before the footer is added.
     */
    private ArrayList buildShowSection() {
        final String showsQuery = String.format(
            Locale.US,
            "SELECT DISTINCT " +
            "Shows._id            AS ShowId, " +
            "Shows.ref_date       AS ShowDateStart, " +
            "Shows.time_start     AS ShowTimeStart, " +
            "Shows.date_end       AS ShowDateEnd, " +
            "Shows.time_end       AS ShowTimeEnd, " +
            "Venues.title          AS VenueTitle, " +
            "Shows.link_ticket    AS ShowLinkTicket, " +
            "Shows.price          AS ShowPrice, " +
            "Venues._id           AS VenueId, " +
            "Venues.subtitle      AS VenueSubtitle, " +
            "Venues.gps_latitude  AS Latitude, " +
            "Venues.gps_longitude AS Longitude, " +
            "Shows.tags           AS Tags " +
            "FROM Shows, Venues " +
            "WHERE Shows.object_id = %1$d AND Shows.object_type = %2$d AND Shows.venue_id = Venues._id AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL " +
            "ORDER BY " +
            "Shows.sort_order, " +
            "Shows.date_start, " +
            "Shows.time_start ASC",
            getObjectId(),
            0
        );

        final ArrayList showItems = new ArrayList();

        final TagProvider tagProvider = new TagProvider(1);
        final Cursor cursor = QueryHelper.query(DatabaseHelper.getInstance(getActivity()).getDatabase(), showsQuery);
        final Context context = getActivity();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int showId = AppUtils.getInt(cursor, "ShowId");
                // ShowDateStart is the ref_date column, not date_start. The query's date_start IS
                // NOT NULL test therefore does not rule out a null value here.
                Date startDate = AppUtils.getDate(cursor, "ShowDateStart");

                // A row with show id 0 or no readable start date is skipped, not shown with
                // blanks.
                if (showId == 0 || startDate == null) {
                    continue;
                }

                final ShowItem showItem = new ShowItem();

                // Every show item carries the event's own title, not a per-show title.
                final String title = getValue("Title");
                showItem.date = startDate;
                showItem.title = title;
                showItem.timeStart = AppUtils.getTime(cursor, "ShowTimeStart");
                showItem.timeEnd = AppUtils.getTime(cursor, "ShowTimeEnd");
                showItem.venueTitle = AppUtils.getString(cursor, "VenueTitle");
                showItem.price = AppUtils.getString(cursor, "ShowPrice");
                showItem.showId = showId;

                List<TagEntry> tagEntries = tagProvider.getTags(context, AppUtils.getString(cursor, "Tags"));
                // The tag list is copied into an array of the same length. An empty list gives an
                // empty array.
                showItem.tags = tagEntries.toArray(new TagEntry[0]);
                showItem.ticketLink = AppUtils.getString(cursor, "ShowLinkTicket");

                showItems.add(showItem);
            }

            cursor.close();
        }

        prepareShowItems(showItems);
        finishSection(showItems, false);

        addFooterItems(showItems);
        return showItems;
    }
}
