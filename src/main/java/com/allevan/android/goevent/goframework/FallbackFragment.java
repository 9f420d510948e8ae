package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

/**
 * Shown where a link has no content to open: the empty state.
 */
public class FallbackFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StatefulView view = new StatefulView(inflater.getContext());
		view.setEmptyImage("design_general_empty");
		view.setState(StatefulView.STATE_EMPTY);
		return view;
	}
}
