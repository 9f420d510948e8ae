package com.allevan.android.goevent.modules.base.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.widget.detail.item.ButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.DescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.EventItem;
import com.allevan.android.goevent.goframework.widget.detail.item.HeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.SeparatorItem;
import com.allevan.android.goevent.goframework.widget.detail.item.ShowItem;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import greendroid.widget.a.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The detail screen of one object of the schedule (argument GOEVENT_ID): the items of its top
 * part, then the items of each of its sections, in the order of {@link #getTypeIds()}.
 */
public abstract class ScheduleBase extends BaseFragment {

	/** the type of the object shown: 0 event, 2 artist, 4 venue */
	private final int objectType;

	/** the columns of the object's row, by alias */
	private final Map<String, String> values = new HashMap<String, String>();

	/** Shares the object's title and description through the apps of the device */
	protected final View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getValue("Title"));
			intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(getValue("Description")) ? getValue("Title") : getValue("Description"));
			startActivity(Intent.createChooser(intent, StringResources.getInstance(getActivity()).getString(114)));
		}
	};

	protected ScheduleBase(final int objectType) {
		this.objectType = objectType;
	}

	/**
	 * @return the query of the object's row, %1$d standing for its id
	 */
	protected abstract String getSelectQuery();

	/**
	 * @return the ids of the sections, in display order
	 */
	protected abstract int[] getTypeIds();

	/**
	 * @return the items of a section, or null to leave it out
	 */
	protected abstract ArrayList getSections(int sectionId);

	/**
	 * @return the items of the top part of the screen
	 */
	protected abstract ArrayList<c> getItems();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(getActivity()).getDatabase(),
				String.format(Locale.US, getSelectQuery(), getObjectId()));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++)
					values.put(cursor.getColumnName(i), cursor.getString(i));
			}
			cursor.close();
		}

		final List<c> items = new ArrayList<c>(getItems());
		for (final int sectionId : getTypeIds()) {
			final ArrayList section = getSections(sectionId);
			if (section != null)
				items.addAll(section);
		}

		final LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		for (final c item : items)
			list.addView(item.newView(getActivity(), list));
		final ScrollView view = new ScrollView(getActivity());
		view.addView(list);
		return view;
	}

	/**
	 * @return the id of the object shown
	 */
	protected final int getObjectId() {
		return getArguments().getInt("com.allevan.android.goevent.extra.GOEVENT_ID");
	}

	/**
	 * @return a column of the object's row, by its alias; null when there is none
	 */
	protected final String getValue(final String column) {
		return values.get(column);
	}

	/**
	 * Add the row of the object itself: its photo, title and favorite star
	 */
	protected final void addHeaderItems(final ArrayList items) {
		if (!values.isEmpty()) {
			final EventItem item = new EventItem();
			item.title = getValue("Title");
			item.objectId = getObjectId();
			item.objectType = objectType;
			item.photoSuffix = getValue("PhotoSuffix");
			items.add(item);
		}
	}

	/**
	 * Close a section that has items
	 */
	protected final void addFooterItems(final ArrayList items) {
		if (!items.isEmpty())
			items.add(new SeparatorItem());
	}

	/**
	 * Add a button for each of the links Link1..Link6
	 */
	protected final void addLinkItems(final ArrayList items) {
		for (int i = 1; i <= 6; i++) {
			final String link = getValue("Link" + i);
			if (!TextUtils.isEmpty(link))
				items.add(new ButtonItem(link, null, new IntentAction(AppUtils.getUrlIntent(getActivity(), link))));
		}
	}

	/**
	 * Add the texts Generic1..Generic6
	 */
	protected final void addGenerics(final ArrayList items) {
		for (int i = 1; i <= 6; i++) {
			final String text = getValue("Generic" + i);
			if (!TextUtils.isEmpty(text))
				items.add(new DescriptionItem(text));
		}
	}

	/**
	 * With separate, put a separator between each two rows that follow one another
	 */
	protected final void finishSection(final ArrayList items, final boolean separate) {
		if (separate) {
			for (int i = items.size() - 1; i > 0; i--) {
				if (!(items.get(i - 1) instanceof HeaderItem))
					items.add(i, new SeparatorItem());
			}
		}
	}

	/**
	 * Put the day of the shows above the first show of each day
	 */
	protected final void prepareShowItems(final ArrayList items) {
		for (int i = items.size() - 1; i >= 0; i--) {
			final ShowItem show = (ShowItem) items.get(i);
			if (i == 0 || !DateTimeUtils.isSameDay(show.date, ((ShowItem) items.get(i - 1)).date))
				items.add(i, new HeaderItem(DateTimeUtils.format(getActivity(), DateFormatPattern.EEEdMMMM, show.date)));
		}
	}

	@Override
	public String getMetricsViewName() {
		return String.format(Locale.US, "/schedule/detail/%s/%d", PreferenceKeys.getTypeName(objectType), getObjectId());
	}

	/**
	 * Starts an intent on a click
	 */
	public static class IntentAction implements View.OnClickListener {

		private final Intent intent;

		public IntentAction(final Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(final View v) {
			v.getContext().startActivity(intent);
		}
	}
}
