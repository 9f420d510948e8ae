/*
 * Shows one push alert in a WebView, built either from the message in the fragment arguments or,
 * for a full push, from the alert fetched by GMAlertService. onCreateView picks the path: a simple
 * push renders the argument message at once, while a full push shows a progress label and relies
 * on the SyncFragment hooks, with getSyncIntent passing the GCM id to the service. When the sync
 * finishes, the first returned alert is rendered with its date, extra message and an optional link
 * button. Its golink is kept in moreLink so RichPushWebViewClient can recognise clicks on it. A
 * sync that returns no alert, or fails, falls back to the argument message plus an error
 * paragraph.
 */
package com.allevan.android.goevent.modules.richpush;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.gcframework.util.HtmlThemeUtils;
import com.allevan.android.goevent.gcframework.widget.ProgressLabel;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.SyncFragment;
import com.allevan.android.goevent.goframework.util.ExternalLinkWebViewClient;
import com.allevan.android.goevent.goframework.util.InternalUrlRouter;
import com.allevan.android.livewire.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the info of one GMAlert, if it exists.
 *
 */
public class RichPushFragment
        extends SyncFragment {

    /**
     * Golink of the displayed alert, compared by RichPushWebViewClient against clicked URLs; it
     * stays null until a full-push sync returns an alert.
     */
    String moreLink = null;

    public RichPushFragment() {
        super();
    }

    /**
     * A full push is reported under its GCM id, for example /push/42 for id "42"; every other type
     * collapses to /push/simple, and a fragment without arguments reports NO_ANALYTICS.
     */
    @Override
    public final String getMetricsViewName() {
        String page;

        if (getArguments() == null) {
            page = "NO_ANALYTICS";
        } else {
            final boolean fullPush = isFullPush();
            final String gcmId = getArguments().getString("com.allevan.android.goevent.extra.GCM_ID");

            page = String.format(Locale.US, "/push/%s", fullPush ? gcmId : "simple");
        }

        return page;
    }

    /**
     * Only GCM type 1 counts as a full push; this choice drives syncing, the metrics path and the
     * layout set up in onCreateView.
     */
    private boolean isFullPush() {
        final int type = getArguments().getInt("com.allevan.android.goevent.extra.GCM_TYPE");

        return type == 1;
    }

    @Override
    protected final boolean shouldRetainInstance() {
        return false;
    }

    @Override
    protected final boolean isSyncEnabled() {
        // Sync runs only for full pushes, so a simple push never starts GMAlertService.
        return isFullPush();
    }

    @Override
    protected final Intent getSyncIntent() {
        final Intent intent = new Intent(getActivity().getApplicationContext(), GMAlertService.class);

        // The id read from the argument key is sent under the service's own extra key, which is a
        // different name.
        intent.putExtra("com.allevan.android.goevent.gcm.ID",
                getArguments().getString("com.allevan.android.goevent.extra.GCM_ID"));

        return intent;
    }

    @Override
    protected final void onSyncStarted(final boolean firstTime, final Bundle extras) {
        super.onSyncStarted(firstTime, extras);

        // Only the first sync swaps the content for the progress label; getView() is null once the
        // view is gone, and the UI is then left untouched.
        if (firstTime && getView() != null) {
            getView().findViewById(R.id.progress_label).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.alert_content).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onSyncFinished(final boolean firstTime, final Bundle extras) {
        super.onSyncFinished(firstTime, extras);

        if (firstTime && getView() != null) {
            final ArrayList<GMAlertItem> alerts =
                    extras.getParcelableArrayList("com.allevan.android.goevent.gcm.ITEM");

            // Only the first alert of the list is shown; a missing or empty list goes through the
            // same path as a failed sync.
            if (alerts != null && alerts.size() > 0) {
                final GMAlertItem gmAlert = alerts.get(0);

                final String date = DateTimeUtils.format(
                        getActivity().getApplicationContext(),
                        DateFormatPattern.EEdMMMMHHmm,
                        new Date(gmAlert.getDate())
                );

                // Set before the WebViewClient is attached so that link clicks can be compared
                // against it.
                moreLink = gmAlert.getGoLink();

                getView().findViewById(R.id.progress_label).setVisibility(View.GONE);

                final WebView content = (WebView) getView().findViewById(R.id.alert_content);

                content.setVisibility(View.VISIBLE);
                content.setWebViewClient(new RichPushWebViewClient(this));
                // The alert's own message is used as the title unless it is empty, in which case
                // the notification message from the arguments is used. The link button is built
                // only for a golink that InternalUrlRouter supports or that is an external URL;
                // any other link passes null and the button is omitted.
                content.loadDataWithBaseURL(
                        null,
                        buildHtml(
                                TextUtils.isEmpty(gmAlert.getMessage())
                                        ? getArguments().getString("com.allevan.android.goevent.extra.GCM_MESSAGE")
                                        : gmAlert.getMessage(),
                                date,
                                gmAlert.getExtraMessage(),
                                InternalUrlRouter.isSupportedInternalUrl(getActivity().getApplicationContext(), gmAlert.getGoLink())
                                        ? gmAlert.getGoLink()
                                        : ExternalLinkWebViewClient.isExternalUrl(gmAlert.getGoLink()) ? gmAlert.getGoLink() : null
                        ),
                        "text/html",
                        "utf-8",
                        null
                );

                // The options menu is rebuilt after the content changes; getActivity() is checked
                // because the fragment may be detached when the sync ends.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                onSyncError(firstTime, extras);
            }
        }
    }

    @Override
    protected final void onSyncError(final boolean firstTime, final Bundle extras) {
        super.onSyncError(firstTime, extras);

        if (firstTime && getView() != null) {
            getView().findViewById(R.id.progress_label).setVisibility(View.GONE);

            final WebView contentHandle = (WebView) getView().findViewById(R.id.alert_content);
            contentHandle.setVisibility(View.VISIBLE);
            // The plain ExternalLinkWebViewClient is used here, so no more-link event is recorded.
            // The argument message is shown, with a localized error paragraph in place of the
            // extra message.
            contentHandle.setWebViewClient(new ExternalLinkWebViewClient());
            contentHandle.loadDataWithBaseURL(
                    null,
                    buildHtml(
                            getArguments().getString("com.allevan.android.goevent.extra.GCM_MESSAGE"),
                            null,
                            "<p>"
                                    + StringResources.getInstance(getActivity().getApplicationContext()).getString(103901)
                                    + "<p/>",
                            null
                    ),
                    "text/html",
                    "utf-8",
                    null
            );

            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle extras) {
        View view = inflater.inflate(R.layout.richpush_web_view, container, false);

        // A full push waits for the sync behind a loading label, while a simple push renders its
        // argument message immediately and never syncs.
        if (isFullPush()) {
            ProgressLabel label = (ProgressLabel) view.findViewById(R.id.progress_label);

            label.setText(StringResources.getInstance(getActivity().getApplicationContext()).getString(110));
        } else {
            final WebView contentHandle = (WebView) view.findViewById(R.id.alert_content);
            contentHandle.setWebViewClient(new ExternalLinkWebViewClient());
            contentHandle.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            contentHandle.loadDataWithBaseURL(
                    null,
                    buildHtml(getArguments().getString("com.allevan.android.goevent.extra.GCM_MESSAGE"), null, null, null),
                    "text/html",
                    "utf-8",
                    null
            );
            contentHandle.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Fills the four template slots in order: title, date, description, link. The title and link
     * are HTML-encoded, but the description is inserted as given because it already carries
     * markup. An empty date, description or link contributes an empty string, so a title alone
     * yields just its h1 element. The link becomes a centred button with a localized label, and
     * HtmlThemeUtils then themes the whole result with the listed colour keys.
     */
    private String buildHtml(
            final String title,
            final String date,
            final String description,
            final String link
    ) {
        final String template = "<h1>%1$s</h1>%2$s%3$s%4$s";
        final String datetag = "<p class=\"date\">%1$s</p>";
        final String linktag = "<p>"
                + "<p style=\"text-align: center;\">"
                + "<a class=\"button info\" href=\"%1$s\">%2$s</a>"
                + "</p>"
                + "</p>";

        String html = String.format(
                template,
                title == null ? null : TextUtils.htmlEncode(title),
                TextUtils.isEmpty(date) ? "" : String.format(Locale.US, datetag, date),
                TextUtils.isEmpty(description) ? "" : description,
                TextUtils.isEmpty(link) ? "" : String.format(
                        Locale.US,
                        linktag,
                        TextUtils.htmlEncode(link),
                        StringResources.getInstance(getActivity().getApplicationContext()).getString(103902)
                )
        );

        html = HtmlThemeUtils.applyColors(
                getActivity().getApplicationContext(),
                html,
                "view_background",
                "text",
                "text_link",
                "text_pressed",
                "button_text",
                "button_background",
                "button_text_pressed",
                "button_background_pressed",
                "list_cell_title",
                "list_cell_text"
        );

        return html;
    }
}
