package com.allevan.android.goevent.goframework.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells a content screen when its page is loaded or has failed.
 */
public class ContentWebViewClient extends WebViewClient {

	// ivars
	private final ContentFragment fragment;
	private boolean failed;

	public ContentWebViewClient(ContentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		failed = true;
		fragment.onContentLoaded(false);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.onContentLoaded(!failed);
	}
}
