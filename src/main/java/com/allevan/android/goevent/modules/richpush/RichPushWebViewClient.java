/*
 * Keeps the external-link handling of its parent WebViewClient and adds one step: when the clicked
 * URL equals the fragment's moreLink and the fragment still has an activity, it logs a
 * feature_pushinfos / more_clic analytics event carrying the URL. Whether the load is overridden
 * is always decided by the parent.
 */
package com.allevan.android.goevent.modules.richpush;

import android.webkit.WebView;

import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.util.ExternalLinkWebViewClient;

/**
 * Records an analytics event when the more link is clicked.
 *
 */
public final class RichPushWebViewClient
        extends ExternalLinkWebViewClient {

    private RichPushFragment fragment;

    public RichPushWebViewClient(final RichPushFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean
    shouldOverrideUrlLoading(final WebView webView, final String url) {
        if (fragment.getActivity() != null && url != null && url.equals(fragment.moreLink)) {
            Analytics
                    .getInstance(fragment.getActivity())
                    .trackEvent(
                            "feature_pushinfos",
                            "more_clic",
                            url);
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }
}
