/*
 * Intercepts every link the WebView tries to load and hands it to other activities instead.
 * Internal links go through InternalUrlRouter first. Otherwise phone, SMS, web and mail links
 * become ACTION_VIEW intents, each with its own analytics record. Mail to the support address gets
 * a prefilled subject and a device report body.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Locale;

public class ExternalLinkWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		final Context context = view.getContext();
		// A non-null intent here skips all the scheme checks below.
		Intent intent = InternalUrlRouter.getIntentForUrl(context, url);

		if (intent == null) {
			boolean handled = false;

			// Web links are not marked handled, so they fall through to the page view tracking
			// below; phone and SMS links are tracked as events instead.
			if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("http:") || url.startsWith("https:")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (url.startsWith("tel:")) {
					handled = true;
					Analytics.getInstance(context).trackEvent("external_phone", "open", url);
				} else if (url.startsWith("sms:")) {
					handled = true;
					Analytics.getInstance(context).trackEvent("external_sms", "open", url);
				}
			} else if (url.startsWith("mailto:")) {
				handled = true;
				// Skips the 7 characters of "mailto:" to get the address.
				final String address = url.substring(7);
				if (address.equals("support@helpdesk.example")) {
					final String subject = String.format(Locale.US, "%s (Android)", StringResources.getInstance(context).getString(1));
					// Empty device fields print as "#", which keeps every slot of the report line
					// filled.
					final Spanned text = Html.fromHtml(String.format(Locale.US, "<br /><br />--<br />%s %s (%s) - %s (%s)<br />App: %s<br />goevent: %s<br />%s",
							TextUtils.isEmpty(Build.MANUFACTURER) ? "#" : Build.MANUFACTURER,
							TextUtils.isEmpty(Build.MODEL) ? "#" : Build.MODEL,
							TextUtils.isEmpty(Build.DEVICE) ? "#" : Build.DEVICE,
							TextUtils.isEmpty(Build.VERSION.RELEASE) ? "#" : Build.VERSION.RELEASE,
							TextUtils.isEmpty(Build.DISPLAY) ? "#" : Build.DISPLAY,
							AppInfo.getVersionName(context), AppInfo.getAppVersion(),
							AppInfo.getDebugInfo(context)));

					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, text);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}

				Analytics.getInstance(context).trackEvent("external_email", "open", url);
			}

			// Only http and https links reach this with handled still false, since every other
			// branch that builds an intent sets handled.
			if (!handled && (intent != null)) {
				Analytics.getInstance(context).trackPageView(String.format(Locale.US, "/external/%s", Analytics.toTrackingPath(url)));
			}
		}

		if (intent != null) {
			try {
				context.startActivity(intent);
			} catch (final ActivityNotFoundException e) {
				AppUtils.showShortToast(context, StringResources.getInstance(context).getString(112), "ERROR_DEFAULT");
			}
		}

		// Returning true on every path means the WebView never loads a URL itself; links with
		// unsupported schemes are dropped.
		return true;
	}

	public static boolean isExternalUrl(final String url) {
		// Null gives false; these are the same five prefixes that shouldOverrideUrlLoading turns
		// into intents.
		return (url != null)
				&& (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")
				|| url.startsWith("http:") || url.startsWith("https:"));
	}

}
