/*
 * Fills an item detail screen from its fragment arguments. Title and date go into text views, the
 * image loads from its URL or is hidden, and the content is rendered as HTML in a WebView. The
 * metrics view name also comes from the arguments, so whoever opens this fragment must pass those
 * extras.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.livewire.R;

import greendroid.widget.AsyncImageView;

/**
 * Shows one RSS item: its title, date and image, and its content as HTML.
 *
 */
public class RssItemDetailsFragment
        extends BaseFragment {

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflateView(inflater, R.layout.rss_item_details, container);
        final Bundle args = getArguments();

        ((TextView) view.findViewById(R.id.rss_title)).setText(args.getString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE"));
        ((TextView) view.findViewById(R.id.rss_date)).setText(args.getString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE"));

        final AsyncImageView image = (AsyncImageView) view.findViewById(R.id.rss_image);
        final String imageUrl = args.getString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE");
        // TextUtils.isEmpty is true for null as well as "", so an item without an image key
        // collapses the image view instead of leaving an empty slot.
        if (TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            image.setUrl(imageUrl);
        }

        final WebView content = (WebView) view.findViewById(R.id.rss_content);
        // With a null base URL the WebView uses about:blank as the page's origin, so the HTML is
        // shown as given, with no base for relative links.
        content.loadDataWithBaseURL(null, args.getString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT"),
                "text/html", "utf-8", null);

        return view;
    }

    @Override
    public String getMetricsViewName() {
        return getArguments().getString("com.allevan.android.goevent.extra.METRIC_VIEW");
    }
}
