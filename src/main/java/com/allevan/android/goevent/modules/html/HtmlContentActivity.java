package com.allevan.android.goevent.modules.html;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.ExternalLinkWebViewClient;

/**
 * Shows an HTML text (despite its name, a screen fragment): the CONTENT it is given,
 * else the HTML text (type 4) of its ID. Its links open as the app's links do.
 */
public class HtmlContentActivity extends BaseFragment {

	public static final String EXTRA_ID = "com.allevan.android.goevent.extra.ID";
	public static final String EXTRA_CONTENT = "com.allevan.android.goevent.extra.CONTENT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		String content = args.getString(EXTRA_CONTENT);
		if (content == null)
			content = StringResources.getInstance(getActivity()).getText(args.getInt(EXTRA_ID), 4, getActivity());
		WebView webView = new WebView(inflater.getContext());
		webView.setWebViewClient(new ExternalLinkWebViewClient());
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		return webView;
	}

	@Override
	public String getMetricsViewName() {
		return "/html/" + getArguments().getInt(EXTRA_ID);
	}
}
