package com.allevan.android.goevent.goframework.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.livewire.R;

/**
 * A screen that shows an HTML content in its web view (R.id.web_view), hidden behind its
 * stateful view (R.id.stateful_view) until the page is loaded.
 */
public abstract class ContentFragment extends BaseFragment {

	// ivars
	private String content;

	/**
	 * Show a content, now or once the screen's view exists
	 */
	public void setContent(String content) {
		this.content = content;
		showContent();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showContent();
	}

	private void showContent() {
		View view = getView();
		if (view != null && content != null) {
			((WebView) view.findViewById(R.id.web_view)).loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			content = null;
		}
	}

	/**
	 * The web view's page is loaded: show it, or the error state when it failed
	 */
	void onContentLoaded(boolean loaded) {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.web_view).setVisibility(loaded ? View.VISIBLE : View.GONE);
			((StatefulView) view.findViewById(R.id.stateful_view)).setState(loaded ? StatefulView.STATE_CONTENT : StatefulView.STATE_ERROR);
		}
	}
}
