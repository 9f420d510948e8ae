/*
 * Builds one artist's detail screen from the database as a list of display items. getSelectQuery
 * reads the artist row, and its columns are read back by alias through getValue. getItems builds
 * the top area: header items, tag items, and an info block of subtitle, style and country.
 * getSections builds each numbered section. Two of those sections run their own queries, formatted
 * with getObjectId(): the events the artist performs in, and the shows attached directly to the
 * artist with their venues. Every section that returns a list appends footer items after its
 * content.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagProvider;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.TagEntry;
import com.allevan.android.goevent.goframework.widget.detail.item.ArtistInfoItem;
import com.allevan.android.goevent.goframework.widget.detail.item.ButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.DescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.EventItem;
import com.allevan.android.goevent.goframework.widget.detail.item.HeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.SeparatorItem;
import com.allevan.android.goevent.goframework.widget.detail.item.ShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.TagItem;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.schedule.ScheduleBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArtistDetail extends ScheduleBase
{
	public ArtistDetail()
	{
		// The same constant 2 is also passed as the object type in the venues query and to the
		// TagProvider in getItems.
		super(2);
	}

	@Override
	protected final String getSelectQuery()
	{
		// The aliases are the names used later with getValue ("Description", "Tags", "Subtitle",
		// "ArtistStyle", "ArtistCountry", "Title"), so renaming one here silently empties those
		// lookups. The %1$d placeholder takes an integer id, the same way the show queries below
		// are formatted.
		return "SELECT "
			+  "Artists._id            AS Id, "
			+  "Artists.title           AS Title, "
			+  "Artists.subtitle       AS Subtitle, "
			+  "Artists.photo_credit   AS PhotoCredit, "
			+  "Artists.photo_credit2  AS PhotoCredit2, "
			+  "Artists.photo_suffix   AS PhotoSuffix, "
			+  "Artists.photo_suffix2  AS PhotoSuffix2, "
			+  "Artists.description     AS Description, "
			+  "Artists.country         AS ArtistCountry, "
			+  "Artists.style           AS ArtistStyle, "
			+  "Artists.link1             AS Link1, "
			+  "Artists.link2             AS Link2, "
			+  "Artists.link3             AS Link3, "
			+  "Artists.link4             AS Link4, "
			+  "Artists.link5             AS Link5, "
			+  "Artists.link6             AS Link6, "
			+  "Artists.generic1       AS Generic1, "
			+  "Artists.generic2       AS Generic2, "
			+  "Artists.generic3       AS Generic3, "
			+  "Artists.generic4       AS Generic4, "
			+  "Artists.generic5       AS Generic5, "
			+  "Artists.generic6       AS Generic6, "
			+  "Artists.tags         AS Tags "
			+ "FROM Artists "
			+ "WHERE Artists._id = %1$d";
	}

	@Override
	protected final int[] getTypeIds()
	{
		return DetailConfig.TYPES_ARTISTS;
	}

	/**
	 * Builds the items for one section. Any section id not handled below returns null instead of
	 * a list.
	 */
	@Override
	protected final ArrayList getSections(int sectionIndex)
	{
		ArrayList sections;

		// Sections 4 and 6 query the database. Sections 1, 2 and 3 come from the artist row
		// already loaded. Section 5 is a single share button.
		switch (sectionIndex) {
		case 4:
			sections = loadShows();
			break;
		case 6:
			sections = loadVenues();
			break;
		case 1:
			sections = new ArrayList();
			final String description = getValue("Description");
			// A null or empty description adds no item, so the section holds only footer items.
			// Only the &amp; entity is decoded; other entities stay as stored.
			if (!TextUtils.isEmpty(description))
				sections.add(new DescriptionItem(description.replaceAll("&amp;", "&")));
			addFooterItems(sections);
			break;
		case 2:
			sections = new ArrayList();
			addLinkItems(sections);
			// finishSection runs on the content items before the footer items are appended, in the
			// same order loadShows and loadVenues use, so the footers end up last.
			finishSection(sections, true);
			addFooterItems(sections);
			break;
		case 3:
			sections = new ArrayList();
			addGenerics(sections);
			finishSection(sections, true);
			addFooterItems(sections);
			break;
		case 5:
			sections = new ArrayList();
			// The label comes from string resource 114, and the click is handled by the inherited
			// shareListener.
			sections.add(new ButtonItem(
				StringResources.getInstance(getActivity()).getString(114),
				"detail_button_share_android",
				shareListener
			));
			addFooterItems(sections);
			break;
		default:
			sections = null;
		}

		return sections;
	}

	@Override
	protected final ArrayList<greendroid.widget.a.c> getItems()
	{
		ArrayList<greendroid.widget.a.c> items = new ArrayList<greendroid.widget.a.c>();
		addHeaderItems(items);
		// hasSections records whether addHeaderItems contributed anything. It drives both the
		// separator rule and whether footers are added here.
		final boolean hasSections = items.size() > 0;

		// Tags

		final TagProvider tagProvider = new TagProvider(2);

		// Each entry that the provider resolves from the artist's stored Tags value becomes one
		// TagItem, kept in the provider's order.
		for (final TagEntry tag : tagProvider.getTags(getActivity(), getValue("Tags"))) {
			items.add(new TagItem(tag.name, tag.id));
		}

		// Extra details: country, style/genre, etc

		final String infoSubtitle = getValue("Subtitle");
		final String infoStyle = getValue("ArtistStyle");
		final String infoCountry = getValue("ArtistCountry");

		// The info block is added when at least one of the three values is non-empty.
		// ArtistInfoItem still receives all three, including the empty ones.
		if (!TextUtils.isEmpty(infoSubtitle)
			|| !TextUtils.isEmpty(infoStyle)
			|| !TextUtils.isEmpty(infoCountry))
		{
			// A separator is added only if something other than the header items already sits
			// above. For example, one header item and no tags gives size 1, so no separator. One
			// header item and two tags gives size 3, so a separator is added. With no header, any
			// single tag is enough.
			if ((hasSections && items.size() > 1) || (!hasSections && items.size() > 0))
				items.add(new SeparatorItem());

			items.add(new ArtistInfoItem(infoSubtitle, infoStyle, infoCountry));
		} // if extra infos (country, style)

		// When the header added items, footers are left off this list.
		if (!hasSections) {
			addFooterItems(items);
		}

		return items;
	}

	private ArrayList<greendroid.widget.a.c> loadShows()
	{
		// Query to fetch the shows

		final String query = String.format(Locale.US,
			  "SELECT DISTINCT "
			+ "Shows.object_id       AS Id, "
			+ "Shows.ref_date AS ShowDateStart, "
			+ "Shows.time_start     AS ShowTimeStart, "
			+ "Shows.date_end       AS ShowDateEnd, "
			+ "Shows.time_end       AS ShowTimeEnd, "
			+ "Events.title          AS Title, "
			+ "Venues.title          AS VenueTitle, "
			+ "Events.photo_suffix   AS PhotoSuffix, "
			+ "Shows.tags         AS Tags, "
			+ "1                          AS TagType "
			+ "FROM Performances, Shows, Events, Venues "
			+ "WHERE Performances.artist_id = %1$d "
			+ "AND Performances.show_id = Shows._id "
			+ "AND Shows.object_id = Events._id "
			+ "AND Shows.venue_id = Venues._id "
			+ "ORDER BY Shows.date_start, Shows.time_start, Events.title COLLATE LOCALIZED ASC",
			getObjectId()
		);

		final ArrayList<greendroid.widget.a.c> items = new ArrayList<greendroid.widget.a.c>();

		// Fetch the shows

		final TagFilter tagFilter = new TagFilter(getActivity(), null, null, 1, 0);
        // A null cursor leaves the list empty, and the section then gets only finish and footer
        // items.
        final Cursor cursor = QueryHelper.query(DatabaseHelper.getInstance(this.getActivity()).getDatabase(), query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final int id = AppUtils.getInt(cursor, "Id");
				// Rows whose Id reads as 0 are skipped, so they never get an intent.
				if (id == 0) continue;

				final Date showDateStart = AppUtils.getDate(cursor, "ShowDateStart");
				final Date showTimeStart = AppUtils.getTime(cursor, "ShowTimeStart");
				final Date showTimeEnd = AppUtils.getTime(cursor, "ShowTimeEnd");
				// Both ends of the range are paired with the start date. The start and end times
				// are what the range shows.
				final String showDuration = DateTimeUtils.formatTimeRange(
					this.getActivity().getApplicationContext(),
					showDateStart, showTimeStart,
					showDateStart, showTimeEnd
				);

				final EventItem item = new EventItem();

				// The intent opens the event detail using type 0, the same type set on objectType
				// below.
				final Intent baseIntent = DetailIntentFactory.createDetailIntent(this.getActivity().getApplicationContext(), 0, AppUtils.getInt(cursor, "Id"));

				item.setIntent(baseIntent);
				item.title = AppUtils.getString(cursor, "Title");
				item.setDateLine(showDuration);
				item.enableDateLine();
				item.setVenueLine(AppUtils.getString(cursor, "VenueTitle"));
				item.enableVenueLine();
				item.objectId = AppUtils.getInt(cursor, "Id");
				item.objectType = 0;
				item.photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");
				// tagFilter is handed the whole cursor at its current row. The query supplies Tags
				// plus a constant TagType column of 1, and the filter was built with 1 as well.
				item.tags = tagFilter.getTags(getActivity(), cursor);

				items.add(item);
			} // while cursor
			cursor.close();
		} // if cursor

		if (items.size() > 0) {
			// The header is inserted at index 0 only after the loop, and only when at least one
			// event was kept. An empty section therefore shows no header.
			items.add(0, new HeaderItem(
				StringResources.getInstance(getActivity()).getString(51539)
			));
		} // if > 0

		finishSection(items, true);
		addFooterItems(items);

		return items;
	}

	private ArrayList<greendroid.widget.a.c> loadVenues()
	{
		// Query to fetch the venues

		final String query = String.format(Locale.US,
			  "SELECT DISTINCT "
			+ "Shows._id            AS ShowId, "
			+ "Venues.title         AS VenueTitle, "
			+ "Shows.price          AS ShowPrice, "
			+ "Shows.link_ticket    AS ShowLinkTicket, "
			+ "Shows.ref_date     AS ShowDateStart, "
			+ "Shows.time_start     AS ShowTimeStart, "
			+ "Shows.date_end       AS ShowDateEnd, "
			+ "Shows.time_end       AS ShowTimeEnd, "
			+ "Venues.subtitle      AS VenueSubtitle, "
			+ "Venues.gps_latitude  AS Latitude, "
			+ "Venues.gps_longitude AS Longitude, "
			+ "Venues._id           AS VenueId, "
			+ "Shows.tags           AS Tags "
			+ "FROM Shows, Venues, Artists "
			+ "WHERE Shows.object_type = %2$d "
			+ "AND Shows.object_id = %1$d "
			+ "AND Artists._id = Shows.object_id "
			+ "AND Shows.venue_id = Venues._id "
			+ "AND Venues.title IS NOT NULL "
			+ "AND Shows.date_start IS NOT NULL "
			+ "ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start",
			getObjectId(),
			2
		);

		final ArrayList<greendroid.widget.a.c> items = new ArrayList<greendroid.widget.a.c>();

		final TagProvider tagProvider = new TagProvider(1);
        final Cursor cursor = QueryHelper.query(DatabaseHelper.getInstance(this.getActivity()).getDatabase(), query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final int showId = AppUtils.getInt(cursor, "ShowId");
				final Date showDateStart = AppUtils.getDate(cursor, "ShowDateStart");
				// Rows whose ShowId reads as 0, or whose start date reads as null, are skipped, so
				// every ShowItem has a date.
				if (showId == 0 || showDateStart == null) continue;

				final ShowItem item = new ShowItem();

				item.date = showDateStart;
				// The title is the artist's own, so every item in this section carries the same
				// title.
				item.title = getValue("Title");
				item.timeStart = AppUtils.getTime(cursor, "ShowTimeStart");
				item.timeEnd = AppUtils.getTime(cursor, "ShowTimeEnd");
				item.venueTitle = AppUtils.getString(cursor, "VenueTitle");
				item.price = AppUtils.getString(cursor, "ShowPrice");
				item.showId = showId;

				// The provider's list is copied into a TagEntry array because ShowItem.tags is an
				// array.
				item.tags = tagProvider.getTags(getActivity(), AppUtils.getString(cursor, "Tags")).toArray(new TagEntry[0]);
				item.ticketLink = AppUtils.getString(cursor, "ShowLinkTicket");

				items.add(item);
			} // while cursor
			cursor.close();
		} // if cursor

		// prepareShowItems sees only the show items before finishing and footers are added. Here
		// finishSection is called with false, unlike the other sections.
		prepareShowItems(items);
		finishSection(items, false);
		addFooterItems(items);

		return items;
	}

} // class
