package com.allevan.android.goevent.goframework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagFilterCallback;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.widget.CursorItemSpec;
import com.allevan.android.goevent.goframework.widget.DatePickerCallback;
import com.allevan.android.livewire.R;

import java.util.List;

/**
 * A list screen (layout go_list_with_filter) with a tag filter and a choice of sorts. Its filter
 * bar offers the filter's tags and opens the sort picker, whose choice comes back through
 * {@link DatePickerCallback}.
 */
public abstract class GOListFragment extends BaseFragment implements DatePickerCallback {

	// ivars
	private final FilterHelper filterHelper = new FilterHelper();
	private TagFilter tagFilter;
	private CursorItemSpec currentSort;

	/**
	 * The sorts offered, the first one by default; null for none
	 */
	protected abstract CursorItemSpec[] getSortOptions(Context context);

	/**
	 * Create the tag filter of the list, from the screen's arguments
	 */
	protected abstract TagFilter createDataSource(Context context, FilterHelper helper);

	public TagFilter getTagFilter() {
		return tagFilter;
	}

	protected FilterHelper getFilterHelper() {
		return filterHelper;
	}

	/**
	 * The chosen sort: one of the instances {@link #getSortOptions(Context)} returns
	 */
	public CursorItemSpec getCurrentSort() {
		if (currentSort == null) {
			CursorItemSpec[] options = getSortOptions(getActivity());
			if (options != null && options.length > 0)
				currentSort = options[0];
		}
		return currentSort;
	}

	/**
	 * Create the tag filter and hand it to the callback
	 */
	protected void loadFilters(Context context, TagFilterCallback callback) {
		tagFilter = createDataSource(context, filterHelper);
		callback.onFilterReady(tagFilter);
	}

	/**
	 * Fill the filter bar: the filter's tags, the sort button when asked and there is a choice
	 * of sorts; and put a search row on top of the list when asked.
	 *
	 * @param adapter the list's adapter, set again below the search row; may be null
	 */
	protected void bindTagFilter(View root, TagFilter filter, boolean showSort, ListAdapter adapter, boolean searchRow) {
		final Context context = root.getContext();
		final CursorItemSpec[] sorts = showSort ? getSortOptions(context) : null;

		final int[] choices = filter != null ? filter.getChoices() : new int[0];
		Spinner tags = (Spinner) root.findViewById(R.id.filter_tags);
		tags.setVisibility(choices.length > 0 ? View.VISIBLE : View.GONE);
		if (choices.length > 0) {
			ArrayAdapter<String> names = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, filter.getChoiceNames());
			names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tags.setAdapter(names);
			tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					int tagId = position == 0 ? 0 : choices[position - 1];
					if (tagId != filterHelper.getSelectedTagId()) {
						filterHelper.setSelectedTagId(tagId);
						reloadData();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		Button sort = (Button) root.findViewById(R.id.filter_sort);
		sort.setVisibility(sorts != null && sorts.length > 1 ? View.VISIBLE : View.GONE);
		if (getCurrentSort() != null)
			sort.setText(StringResources.getInstance(context).getString(getCurrentSort().type));
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSortPicker(view.getContext(), sorts);
			}
		});

		root.findViewById(R.id.filter_bar).setVisibility(filterHelper.isFiltered(filter, sorts) ? View.VISIBLE : View.GONE);

		ListView listView = (ListView) root.findViewById(android.R.id.list);
		if (searchRow && listView.getHeaderViewsCount() == 0) {
			TextView search = new TextView(context);
			search.setText(R.string.schedule_search);
			int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
			search.setPadding(padding, padding, padding, padding);
			listView.addHeaderView(search);
			if (adapter != null)
				listView.setAdapter(adapter);
		}
	}

	/**
	 * The sort picker: a choice calls {@link #onItemChosen(CursorItemSpec)}, then closing it
	 * {@link #onDismissed()}
	 */
	private void showSortPicker(Context context, final CursorItemSpec[] sorts) {
		String[] names = new String[sorts.length];
		for (int i = 0; i < sorts.length; i++)
			names[i] = StringResources.getInstance(context).getString(sorts[i].type);
		new AlertDialog.Builder(context)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onItemChosen(sorts[which]);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onDismissed();
					}
				})
				.show();
	}

	/**
	 * Show the first data of the list (a Cursor or a List) with its adapter
	 *
	 * @param anchor the list shows first the row it points at; may be null
	 */
	protected void bindList(View root, Object data, ListAdapter adapter, SectionKey<?> anchor) {
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		if (this instanceof AdapterView.OnItemClickListener)
			listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		updateList(root, data, anchor);
	}

	/**
	 * @param filtered whether the filter bar shows
	 */
	protected void bindList(View root, Object data, ListAdapter adapter, SectionKey<?> anchor, boolean filtered) {
		bindList(root, data, adapter, anchor);
		root.findViewById(R.id.filter_bar).setVisibility(filtered ? View.VISIBLE : View.GONE);
	}

	/**
	 * The list's data changed: show the list, or the empty state when it has no rows
	 */
	protected void updateList(View root, Object data, SectionKey<?> anchor) {
		boolean empty = data == null
				|| (data instanceof Cursor && ((Cursor) data).getCount() == 0)
				|| (data instanceof List && ((List<?>) data).isEmpty());
		ListView listView = (ListView) root.findViewById(android.R.id.list);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		((StatefulView) root.findViewById(R.id.stateful_view)).setState(empty ? StatefulView.STATE_EMPTY : StatefulView.STATE_CONTENT);

		int row = anchor != null && data instanceof Cursor ? anchor.findRow((Cursor) data) : -1;
		if (row >= 0)
			listView.setSelection(row + listView.getHeaderViewsCount());
	}

	protected void updateList(View root, Object data, SectionKey<?> anchor, boolean filtered) {
		updateList(root, data, anchor);
		root.findViewById(R.id.filter_bar).setVisibility(filtered ? View.VISIBLE : View.GONE);
	}

	// ===========================================================
	// DatePickerCallback: the sort picker
	// ===========================================================

	@Override
	public void onItemChosen(CursorItemSpec sort) {
		currentSort = sort;
		View root = getView();
		if (root != null)
			((Button) root.findViewById(R.id.filter_sort)).setText(StringResources.getInstance(root.getContext()).getString(sort.type));
	}

	@Override
	public void onDismissed() {
	}

	/**
	 * Load the list again, as a new choice of the current sort does
	 */
	public void reloadData() {
		onItemChosen(getCurrentSort());
		onDismissed();
	}
}
