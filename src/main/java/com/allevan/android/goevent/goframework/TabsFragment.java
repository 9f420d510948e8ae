/*
 * Builds a vertical layout with a row of equal-width tab buttons above a content frame, then fills
 * the frame with one child fragment per class, each added under the tag from tag(i). Selecting a
 * tab shows its fragment, hides the rest and tells any VisibilityListener among them. onCreateView
 * must run before select, which reads the buttons in tabBar. The selected index is saved across
 * state restores.
 */
package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.widget.VisibilityListener;
import com.allevan.android.goevent.goframework.manager.ColorResolver;

/**
 * A screen of tabs, one per fragment class: a tab's button shows its fragment and hides the
 * others, telling the ones that listen.
 */
public class TabsFragment extends BaseFragment {

	public static final String ARG_TITLES = "com.allevan.android.goevent.tabs.TITLES";
	public static final String ARG_CLASSES = "com.allevan.android.goevent.tabs.CLASSES";

	private static final String STATE_SELECTED = "selected";
	private static final int CONTENT_ID = android.R.id.tabcontent;

	// ivars
	private LinearLayout tabBar;
	private int selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The number of titles sets the number of buttons, and select walks those buttons.
		String[] titles = getArguments().getStringArray(ARG_TITLES);
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		tabBar = new LinearLayout(inflater.getContext());
		ColorResolver colors = ColorResolver.getInstance(inflater.getContext());
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			Button tab = new Button(inflater.getContext());
			tab.setText(titles[i]);
			tab.setTextColor(colors.getButtonTextColor());
			tab.setBackground(colors.getButtonBackground());
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(index);
				}
			});
			// A width of 0 with weight 1 splits the bar equally among the buttons.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(tabBar);
		FrameLayout content = new FrameLayout(inflater.getContext());
		content.setId(CONTENT_ID);
		// A height of 0 with weight 1 gives the content frame all the height left below the bar.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		@SuppressWarnings("unchecked")
		Class<? extends Fragment>[] classes = (Class<? extends Fragment>[]) getArguments().getSerializable(ARG_CLASSES);
		FragmentManager manager = getChildFragmentManager();
		// On a restore, the child fragment manager brings the tagged fragments back itself, so
		// only the selected index is read here.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = manager.beginTransaction();
			for (int i = 0; i < classes.length; i++)
				transaction.add(CONTENT_ID, Fragment.instantiate(getActivity(), classes[i].getName()), tag(i));
			transaction.commitNow();
		} else {
			selected = savedInstanceState.getInt(STATE_SELECTED);
		}
		// On first creation, selected is still 0, so the first tab shows.
		select(selected);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED, selected);
	}

	/**
	 * Show the tab at an index
	 */
	public void select(int index) {
		selected = index;
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Button i is matched to the fragment tagged tag(i), so titles and classes are expected to
		// have the same length and order.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			Fragment fragment = manager.findFragmentByTag(tag(i));
			tabBar.getChildAt(i).setSelected(i == index);
			if (i == index)
				transaction.show(fragment);
			else
				transaction.hide(fragment);
			// Every listening tab is told on each call, so re-selecting the current tab calls
			// onShown again.
			if (fragment instanceof VisibilityListener) {
				if (i == index)
					((VisibilityListener) fragment).onShown();
				else
					((VisibilityListener) fragment).onHidden();
			}
		}
		transaction.commitNow();
	}

	private static String tag(int index) {
		// Index 2 gives "tab2".
		return "tab" + index;
	}
}
