/*
 * Builds the rows of a venue's detail screen. getItems makes the top block: the header rows, one
 * TagItem per tag in the Tags value, and an optional subtitle. getSections maps each section id
 * from getTypeIds to its own list. Values come through getValue under the same names that
 * getSelectQuery uses as column aliases, such as Description, Latitude and Tags. The shows section
 * runs a separate query joining Venues with ShowsExtended and turns each usable row into an
 * EventItem that opens that show's detail.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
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
import com.allevan.android.goevent.goframework.widget.detail.item.SubtitleItem;
import com.allevan.android.goevent.goframework.widget.detail.item.TagItem;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.schedule.ScheduleBase;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import greendroid.widget.a.c;

/**
 * Builds the detail item lists for one venue. The 4 passed to super matches TagProvider(4) and the
 * constant TagType 4 in getSelectQuery.
 */
public class VenueDetailItems extends ScheduleBase {
	
	public VenueDetailItems () {
		
		super (4);
		
	}

	@Override
	protected final int[] getTypeIds() {
		
		return DetailConfig.VENUE_DETAIL_TYPES;
		
	}
	
	@Override
	protected final ArrayList getSections(int type) {
		
		ArrayList<c> items = null;
		
		// Each branch builds a fresh list, and the order of the cases here has no effect; only the
		// id decides which list is returned.
		switch (type) {

		case 4:
			
			items = buildLocateItems();
			break;
			
		case 2:
			
			items = new ArrayList<c>();
			addLinkItems(items);
			// The link section calls finishSection before its footer, like the shows section does.
			// The locate, share and description sections go straight to the footer.
			finishSection(items, true);
			addFooterItems(items);
			break;
			
		case 3:
			
			items = new ArrayList<c>();
			// The share section always holds exactly one button, wired to the inherited
			// shareListener, followed by the footer rows.
			items.add(new ButtonItem(StringResources.getInstance(getActivity())
				.getString(114),
					"detail_button_share_android",
					shareListener));
			addFooterItems(items);
			break;
			
		case 5:

			items = buildShowItems();
			break;
			
		// Only "&amp;" is unescaped; other entities stay as stored. With no description the
		// section holds just the footer.
		case 1:
			
			items = new ArrayList<c>();
			String description = getValue("Description");
			if (!TextUtils.isEmpty(description)) {
				
				items.add(new DescriptionItem(description.replaceAll("&amp;", "&")));
				
			}
			addFooterItems(items);
			
			break;
			
		}
		
		// Null when the section id matched no branch.
		return items;
		
	}
	
	@Override
	protected final ArrayList<c> getItems() {
		
		ArrayList<c> items = new ArrayList<c>();
		addHeaderItems(items);
		// Measured before any tag is added, so it is true only when addHeaderItems put at least
		// one row into the list.
		boolean showHeader = items.size() > 0;
		
		TagProvider tagProvider = new TagProvider(4);
		// getTags receives the raw Tags value, and each returned entry becomes one TagItem with
		// its name and id, in the order returned.
		final List<TagEntry> tags = tagProvider.getTags(getActivity(), getValue("Tags"));
		for(TagEntry tag : tags) {
			
			items.add(new TagItem(tag.name, tag.id));
			
		}
		
		String subtitle = getValue("Subtitle");
		
		if (!TextUtils.isEmpty(subtitle)) {

			// A separator goes in only when something besides the first header row sits above the
			// subtitle. With one header row and two tags the size is 3, so a separator is added;
			// with one header row and no tags the size is 1, so none is. Without a header, any tag
			// triggers one.
			if ((showHeader && items.size() > 1) || (!showHeader && items.size() > 0)) {
				
				items.add(new SeparatorItem());
				
			}
			
			items.add(new SubtitleItem(subtitle));
			
		}
		
		// The footer belongs to this block only when there is no header; with a header the block
		// ends at the subtitle or the last tag.
		if (!showHeader) {
			
			addFooterItems(items);
			
		}
		
		return items;
		
	}
	
	private ArrayList<c> buildLocateItems() {
		
		ArrayList<c> items = new ArrayList<c>();
		
		Intent intent = null;
		
		// Any exception here, from a missing or non-numeric coordinate to a failure inside
		// createGoogleMapIntentForAVenue, is caught and leaves intent null.
		try {
			
			double lat = Double.parseDouble(getValue("Latitude"));
			double lng = Double.parseDouble(getValue("Longitude"));
			intent = GoogleMapActivity.createGoogleMapIntentForAVenue(getActivity(),
					getObjectId(), getValue("Title"), getValue("Subtitle"),
						lat, lng);
			
		} catch (Exception e) {}
		
		// Without a parsed location the section holds only the footer rows.
		if (intent != null) {
			
			items.add(new ButtonItem(StringResources.getInstance(getActivity())
					.getString(51540),
					"detail_button_locate",
					new IntentAction(intent)));
			
		}

		addFooterItems(items);
			
		return items;
		
	}

	private ArrayList<c> buildShowItems() {
		
		ArrayList<c> items = new ArrayList<c>();

		// The same filter instance is handed to buildQuery, to query and to getTags for each row,
		// so all three work from one filter.
		TagFilter dataSource = new TagFilter(getActivity(), null, null,
				null, 1, 51300, false);
		
		// Locale.US keeps the venue id written with ASCII digits. The ##TAG_FILTER## marker stays
		// in the string given to buildQuery along with dataSource. The column list matches the
		// fragment's loader query, with TagType 1 rather than the venue's 4.
		String query = QueryHelper
				.buildQuery(
						String
								.format(
										Locale.US,
										"SELECT ShowsExtended.object_type"
												+ "                       AS ObjectType"
												+ ", ShowsExtended.object_id"
												+ "                         AS ObjectId"
												+ ", ShowsExtended.object_title"
												+ "                             AS Title"
												+ ", ShowsExtended.object_subtitle"
												+ "                          AS Subtitle"
												+ ", ShowsExtended.object_photo_suffix"
												+ " AS PhotoSuffix"
												+ ", Venues.title"
												+ "                            AS VenueTitle"
												+ ", Venues.subtitle"
												+ "                         AS VenueSubtitle"
												+ ", Venues.gps_latitude"
												+ "                     AS Latitude"
												+ ", Venues.gps_longitude"
												+ "                    AS Longitude"
												+ ", ShowsExtended._id"
												+ "                               AS Id"
												+ ", ShowsExtended.ref_date"
												+ "                          AS ShowDateStart"
												+ ", ShowsExtended.time_start"
												+ "                        AS ShowTimeStart"
												+ ", ShowsExtended.date_end"
												+ "                          AS ShowDateEnd"
												+ ", ShowsExtended.time_end"
												+ "                          AS ShowTimeEnd"
												+ ", ShowsExtended.tags"
												+ "                              AS Tags"
												+ ", 1"
												+ "                                               AS TagType"
												+ ", (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id)"
												+ " AS NbObjects"
												+ " FROM Venues, ShowsExtended"
												+ " WHERE Venues._id = %1$d"
												+ " AND ShowsExtended.venue_id = Venues._id"
												+ " ##TAG_FILTER##"
												+ " ORDER BY ShowsExtended.ref_date"
												+ ", ShowsExtended.date_start"
												+ ", ShowsExtended.time_start"
												+ ", ShowsExtended.time_end"
												+ ", ShowsExtended.object_title COLLATE LOCALIZED ASC",
										getObjectId()), dataSource, null);
		
		Cursor cursor = QueryHelper.query(DatabaseHelper.getInstance(getActivity()).getDatabase(), query, dataSource);
		
		if (cursor != null) {
			
			while (cursor.moveToNext()) {
				
				int objectId = AppUtils.getInt(cursor, "ObjectId");
				
				Date dateStart = AppUtils.getDate(cursor, "ShowDateStart");
				
				// Rows with no start date or with an ObjectId of 0 are skipped and never become
				// items.
				if (dateStart != null && objectId != 0) {
					
					Date timeStart = AppUtils.getTime(cursor, "ShowTimeStart");
					Date timeEnd = AppUtils.getTime(cursor, "ShowTimeEnd");
					
					// dateStart is passed as both the start and the end date, so each row shows
					// one day from ShowTimeStart to ShowTimeEnd. ShowDateEnd is selected but not
					// read here.
					String dateText = DateTimeUtils.formatDateRange(
							getActivity().getApplicationContext(), dateStart,
							timeStart, dateStart, timeEnd);
					
					int objectType = AppUtils.getInt(cursor, "ObjectType");
					
					EventItem item = new EventItem();
					// DetailIntentFactory gets the row's own ObjectType and ObjectId, so each item
					// opens the detail screen for its own kind of object.
					item.setIntent(DetailIntentFactory.createDetailIntent(getActivity().getApplicationContext(), objectType, objectId));
					item.title = AppUtils.getString(cursor, "Title");
					item.setDateLine(dateText);
					item.enableDateLine();
					item.objectId = objectId;
					item.objectType = objectType;
					item.photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");

					item.tags = dataSource.getTags(getActivity(), cursor);
					items.add(item);
					
				}
				
			}
			
			// Closed only when non-null; a null cursor leaves the list without event rows.
			cursor.close();
			
		}
		
		// The header is inserted at index 0 only after at least one item was built. A venue with
		// no usable shows therefore gets no title row, but still gets finishSection and the
		// footer.
		if (items.size() > 0) {
			
			items.add(0, new HeaderItem(StringResources.getInstance(getActivity())
					.getString(51532)));
			
		}

		finishSection(items, true);
		addFooterItems(items);
		
		return items;
		
	}
	
	@Override
	protected final String getSelectQuery() {

		// The %1$d placeholder is not filled here; it is left for the caller to fill with the
		// venue id. Title and subtitle are selected twice, also under the aliases VenueTitle and
		// VenueSubtitle.
		return "SELECT Venues._id             AS Id"
				+ ", Venues.title            AS Title"
				+ ", Venues.subtitle        AS Subtitle"
				+ ", Venues.photo_credit    AS PhotoCredit"
				+ ", Venues.photo_credit2    AS PhotoCredit2"
				+ ", Venues.photo_suffix   AS PhotoSuffix"
				+ ", Venues.photo_suffix2  AS PhotoSuffix2"
				+ ", Venues.gps_latitude    AS Latitude"
				+ ", Venues.gps_longitude   AS Longitude"
				+ ", Venues.title            AS VenueTitle"
				+ ", Venues.subtitle        AS VenueSubtitle"
				+ ", Venues.description        AS Description"
				+ ", Venues.link1            AS Link1"
				+ ", Venues.link2            AS Link2"
				+ ", Venues.link3            AS Link3"
				+ ", Venues.link4            AS Link4"
				+ ", Venues.link5            AS Link5"
				+ ", Venues.link6            AS Link6"
				+ ", Venues.generic1       AS Generic1"
				+ ", Venues.generic2       AS Generic2"
				+ ", Venues.generic3       AS Generic3"
				+ ", Venues.generic4       AS Generic4"
				+ ", Venues.generic5       AS Generic5"
				+ ", Venues.generic6       AS Generic6"
				+ ", Venues.tags         AS Tags"
				+ ", 4                   AS TagType" + " FROM Venues"
				+ " WHERE Venues._id = %1$d";
		
	}

}
