/*
 * Shows a QR code screen with explanatory text in a WebView, a loading state and a Scan button.
 * The button's QrCodeScanClickListener holds this fragment and calls startActivityForResult on it
 * with request code 0, so the scan result returns to onActivityResult here. Only results with
 * request code 0 and RESULT_OK are handled. An http or https link is tracked as a screen and
 * opened in a browser. Any other result shows an error toast. Each handled result is then tracked
 * as an event.
 */
package com.allevan.android.goevent.modules.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.gcframework.util.ScreenUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.fragment.ContentFragment;
import com.allevan.android.goevent.goframework.fragment.ContentWebViewClient;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.util.Locale;

/**
 * The fragment displayed to the user to enable them to scan QR Codes.
 */
public class QrCodeFragment extends ContentFragment {

    /* LIFECYCLE */

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no parent container the fragment has no place for a view, so nothing is inflated
        // and null is returned.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the framework adds the returned root to the container
        // itself; attaching here too would add it twice.
        final View root = inflater.inflate(R.layout.qrcode, container, false);

        final StatefulView statefulView = (StatefulView) root.findViewById(R.id.stateful_view);

        // Configure the WebView
        final WebView webView = (WebView) root.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The WebView starts hidden while the stateful view shows its loading state. Neither is
        // switched in this class, so showing the content is left to ContentWebViewClient and
        // ScreenUtils.loadContent, which both receive this fragment.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(com.allevan.android.goevent.goframework.manager.ColorResolver.from(getActivity().getApplicationContext()).getColor("view_background"));
        webView.setWebViewClient(new ContentWebViewClient(this));

        // Configure the stateful view
        statefulView.setMessage(StringResources.from(getActivity().getApplicationContext()).getString(110));
        statefulView.setState(StatefulView.STATE_LOADING);

        /// Adjust the Scan button
        final Button btnScan = (Button) root.findViewById(R.id.btn_qrcode_scan);
        btnScan.setCompoundDrawablesWithIntrinsicBounds(ImageLoader.getInstance(getActivity().getApplicationContext()).getDrawable("qrcode_scan"), null, null, null);
        btnScan.setTextColor(com.allevan.android.goevent.goframework.manager.ColorResolver.from(getActivity().getApplicationContext()).getButtonTextColor());
        AppUtils.setBackground(btnScan, com.allevan.android.goevent.goframework.manager.ColorResolver.from(getActivity().getApplicationContext()).getButtonBackground());

        btnScan.setText(StringResources.from(getActivity().getApplicationContext()).getString(103700));
        // The listener keeps this fragment so the capture activity is started from the fragment
        // and its result is delivered to onActivityResult below.
        btnScan.setOnClickListener(new QrCodeScanClickListener(this));

        // Load the QR code text into this fragment
        final String content = StringResources.from(getActivity().getApplicationContext()).getString(103701);
        ScreenUtils.loadContent(getActivity().getApplicationContext(), content, this);

        return root;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the request code QrCodeScanClickListener uses. Other codes and cancelled scans
        // fall through with no toast and no event.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // SCAN_ERROR defaults to false when the extra is absent. A result flagged as an
                // error takes the toast branch even if its contents look like a link.
                final boolean isError = data.getBooleanExtra("SCAN_ERROR", false);
                final String contents = data.getStringExtra("SCAN_RESULT");

                // Process the result
                if (!isError && (contents.startsWith("http:") || contents.startsWith("https:"))) {
                    // Analytics
                    Analytics.from(getActivity().getApplicationContext()).trackScreen(String.format(Locale.US, "/external/%s", Analytics.escapePath(contents)));

                    // Start the browser
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contents));
                    // startActivity throws ActivityNotFoundException when no app can view the URL;
                    // that case shows the same toast as a result that is not a link.
                    try {
                        startActivity(browserIntent);
                    } catch (final ActivityNotFoundException error) {
                        final StringResources res = StringResources.from(getActivity().getApplicationContext());
                        AppUtils.showShortToast(getActivity().getApplicationContext(), res.getString(103702), "ERROR_DEFAULT");
                    }
                }
                else {
                    final StringResources res = StringResources.from(getActivity().getApplicationContext());
                    AppUtils.showShortToast(getActivity().getApplicationContext(), res.getString(103702), "ERROR_DEFAULT");
                }
                // The event is tracked for every OK result, whether or not a browser opened, and
                // its label is the raw contents rather than the escaped path used for the screen
                // above.
                Analytics.from(getActivity()).trackEvent("entertainment_qrcode", "scan", contents);
            }
        }
    }

    /* ANALYTICS */

    @Override
    public final String getMetricsViewName() {
        // The view name is fixed because this screen takes no venue or tag parameters.
        return "/qrcode";
    }
}
