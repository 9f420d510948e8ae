/*
 * Shows the recommendation list. It reads the whole RecommendationsContract table through a
 * CursorLoader, but only when the results-ready preference is set. An IS_ERROR argument shows the
 * error state instead, and a missing or empty result shows the empty state. onLoadFinished counts
 * perfect and other matches into package-private fields that ResultsAdapter reads for its section
 * headers. The toolbar restart item returns to the intro screen, and a row click opens that item's
 * detail screen.
 */
package com.allevan.android.goevent.modules.recommender;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.gcframework.widget.ToolbarListener;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.provider.RecommendationsContract;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

public class MusicRecommenderResultsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, ToolbarListener {

	private ResultsAdapter adapter;
	private ListView listView;
	private StatefulView stateView;

	/**
	 * The counts are written in onLoadFinished and read by ResultsAdapter.bindView to show the
	 * number in each section header.
	 */
	int perfectMatchCount;
	int otherMatchCount;

	@Override
	public final String getMetricsViewName() {
		return "/musicrecommender/results";
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		if (cursor != null
				&& cursor.getCount() != 0) {
			listView.setVisibility(View.VISIBLE);

			// getCount is nonzero, so moveToFirst lands on a row and the do-while body can read it
			// before it first advances.
			cursor.moveToFirst();
			int perfectCount = 0;
			int otherCount = 0;

			do {

				// Example: PerfectMatch values 1, 1, 0 give perfectCount 2 and otherCount 1.
				final boolean isPerfect = (AppUtils.getInt(cursor, "PerfectMatch") != 0);

				if (isPerfect) {
					perfectCount++;
				} else {
					otherCount++;
				}
			} while (cursor.moveToNext());

			// Rewinds the cursor, which the counting loop left past the last row, before the
			// adapter gets it.
			cursor.moveToFirst();

			// The counts are stored before swapCursor because swapping makes the list bind rows,
			// and bindView reads these fields for its headers.
			perfectMatchCount = perfectCount;
			otherMatchCount = otherCount;

			// The count event reports otherCount, the number of rows whose PerfectMatch is zero.
			Analytics.getInstance(this.getActivity().getApplicationContext()).trackEvent("feature_musicrecommender", "count", String.valueOf(otherCount));

			adapter.swapCursor(cursor);
		} else {

			// With a null or empty cursor the list stays hidden, as onCreateView left it, and the
			// empty state is shown.
			stateView.setVisibility(View.VISIBLE);
			stateView.setState(StatefulView.STATE_EMPTY);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		this.setRetainInstance(true);

		StringResources stringResources = StringResources.getInstance(this.getActivity().getApplicationContext());

		View view = inflater.inflate(R.layout.music_recommender_results, container, false);

		new GCToolbar(getActivity(), this).attach(view);

		String label = stringResources.getString(104600);
		TextView labelTextView = (TextView) view.findViewById(R.id.title);
		labelTextView.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("list_cell_title"));
		labelTextView.setText(label);

		// The adapter starts without a cursor. Rows appear only when onLoadFinished swaps one in.
		adapter = new ResultsAdapter(this, getActivity());

		listView = (ListView) view.findViewById(android.R.id.list);
		ColorResolver.getInstance(getActivity().getApplicationContext()).styleListView(listView);
		listView.setOnItemClickListener(this);

		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		// The list stays hidden until onLoadFinished has data, so an empty list is never shown.
		listView.setVisibility(View.GONE);

		stateView = (StatefulView) view.findViewById(R.id.stateful_view);

		stateView.setEmptyTitle(stringResources.getString(50701));
		stateView.setEmptyMessage(stringResources.getString(104602));
		stateView.setErrorTitle(stringResources.getString(50704));
		stateView.setEmptyButtonText(null);

		// The mere presence of the IS_ERROR key selects the error state, whatever its value. No
		// load is started then.
		if (getArguments() != null
				&& getArguments().containsKey("com.allevan.android.goevent.extra.IS_ERROR")) {

			stateView.setState(StatefulView.STATE_ERROR);
			labelTextView.setVisibility(View.GONE);
		} else {

			final SharedPreferences prefs = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);

			// restartLoader queries again each time the view is built. If the results-ready flag
			// is unset, no query runs and the empty state is shown.
			if (prefs.getBoolean(PreferenceKeys.getResultsReadyKey(), false)) {

				getActivity().getLoaderManager().restartLoader(264, null, this);
			} else {

				stateView.setState(StatefulView.STATE_EMPTY);
				labelTextView.setVisibility(View.GONE);
			}
		}

		this.setRetainInstance(true);

		// listAnimated lives on the retained instance, so the fade-in runs at most once even when
		// the view is rebuilt after a configuration change.
		if (getArguments() != null
				&& getArguments().getBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", false)
				&& !listAnimated) {

			final LayoutAnimationController controller =
					new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in));
			listView.setLayoutAnimation(controller);
			listAnimated = true;
		} else {

			listView.setLayoutAnimation(null);
		}

		return view;
	}

	/**
	 * Set the first time the list animation is installed.
	 */
	private boolean listAnimated = false;

	@Override
	public void createToolbarOptions(final GCToolbar toolbar) {

		// Adds the single toolbar item that onToolbarItemSelected handles.
		toolbar.addItem("ic_action_bar_restart", R.id.action_bar_refresh, StringResources.getInstance(getActivity().getApplicationContext()).getString(104603));
	}

	@Override
	public void onToolbarItemSelected(final View caller, final int itemId) {

		// The extras stay empty, so the intro fragment starts without arguments.
		Bundle extras = new Bundle();

		switch (itemId) {

			case R.id.action_bar_refresh: {
				if (isInOneFragmentActivity()) {
					((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderIntroFragment.class, extras);
				} else {
					((GOMainMobileActivity) getActivity()).replaceFragment(MusicRecommenderIntroFragment.class, extras);
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		final Bundle extras = new Bundle();
		// Moves the adapter's cursor to the tapped row so that the Type and _id read next belong
		// to that row.
		adapter.getCursor().moveToPosition(position);
		int type = AppUtils.getInt(adapter.getCursor(), "Type");

		extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", AppUtils.getInt(adapter.getCursor(), "_id"));
		extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
		// DetailConfig chooses the detail screen from the item type, and the id and type are
		// passed along in extras.
		openItem(this, DetailConfig.detailFor(type), extras);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		// No projection, selection, arguments or sort order is given, so every column and row is
		// returned in the provider's default order. ResultsAdapter's headers expect rows with the
		// same PerfectMatch value to be next to each other.
		return new CursorLoader(this.getActivity().getApplicationContext(), RecommendationsContract.CONTENT_URI, null,
				null, null, null);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {

		// Drops the adapter's cursor when the loader resets, so the adapter no longer uses it.
		adapter.swapCursor(null);
	}

}
