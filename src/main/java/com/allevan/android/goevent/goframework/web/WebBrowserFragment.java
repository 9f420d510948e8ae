/*
 * Fragment whose view is a WebView built in code, loading the URL taken from its arguments, and
 * whose metrics name also comes from its arguments.
 */
package com.allevan.android.goevent.goframework.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.BaseFragment;

/**
 * Shows the web page of the URL argument; the links it follows open in place.
 */
public class WebBrowserFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Both argument reads need the arguments bundle set before the view is created.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load inside this WebView instead of leaving
		// the app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("com.allevan.android.goevent.extra.URL"));
		return webView;
	}

	@Override
	public String getMetricsViewName() {
		// Gives null when the argument is absent.
		return getArguments().getString("com.allevan.android.goevent.extra.METRIC_VIEW");
	}
}
