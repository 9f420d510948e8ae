package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.deeplinks.DeepLinks;
import com.allevan.android.goevent.deeplinks.IntentTarget;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.goevent.modules.html.HtmlContentActivity;
import com.allevan.android.goevent.modules.interactivemap.InteractiveMapFragment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternalUrlRouter {

	/**
	 * Returns false for URLs without the internal prefix, for unknown schemes, and when anything
	 * in the check throws, such as a null URL or a non-numeric id.
	 */
	public static boolean isSupportedInternalUrl(final Context context, final String url) {
        boolean urlExist = false;
        try {
            if (url.startsWith("internal://")) {
                Matcher matcher = internalUrlPattern.matcher(url);

                while (matcher.find()) {
                    String scheme = matcher.group(1);
                    if ("artist".equals(scheme)) {
                        // The value is parsed as an int before formatting, so only digits reach
                        // the SQL; an id like "12a" throws and the URL counts as unsupported.
                        final String query = String.format(Locale.US, "SELECT Artists._id FROM Artists WHERE Artists._id = %1$d " + " ", Integer.parseInt(matcher.group(2)));
                        urlExist = hasMatchingRecord(context, query);
                        break;
                    } else if ("event".equals(scheme)) {
                        final String query = String.format(Locale.US, "SELECT Events._id FROM Events WHERE Events._id = %1$d " + " ", Integer.parseInt(matcher.group(2)));
                        urlExist = hasMatchingRecord(context, query);
                        break;
                    } else if ("venue".equals(scheme)) {
                        final String query = String.format(Locale.US, "SELECT Venues._id FROM Venues WHERE Venues._id = %1$d " + " ", Integer.parseInt(matcher.group(2)));
                        urlExist = hasMatchingRecord(context, query);
                        break;
                    } else if ("html".equals(scheme)) {
                        // An html link counts as supported only when the stored content for that
                        // id is non-empty.
                        final String content = StringResources.getInstance(context).getContent(Integer.parseInt(matcher.group(2)), 5, context);
                        urlExist = !TextUtils.isEmpty(content);
                        break;
                    } else if ("feature".equals(scheme)) {
                        final String feature = matcher.group(2);
                        // Only these five feature names count; any other name leaves urlExist
                        // false.
                        for (final String entry : TextUtils.split("discover,days,network,maps,infos", ",")) {
                            if (entry.equals(feature)) {
                                urlExist = true;
                                break;
                            }
                        }
                        if (urlExist) {
                            break;
                        }
                    } else if ("simplemap".equals(scheme) || "googlemap".equals(scheme) || "simplegooglemap".equals(scheme) || "market".equals(scheme) || "rateapp".equals(scheme) || "shareapp".equals(scheme) || "teaser".equals(scheme)) {
                        urlExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while checking the url ", e);
        }
        return urlExist;
    }

	/**
	 * Returns null when the URL is not internal, the scheme is unknown, or the value cannot be
	 * parsed. It also returns null for shareapp, whose chooser is started here directly, so a
	 * caller such as the web view client has nothing further to launch.
	 */
	public static Intent getIntentForUrl(final Context context, final String url) {
		Intent intent = null;

		try {
	        if (url.startsWith("internal://")) {
	            final Matcher matcher = internalUrlPattern.matcher(url);

	            while (matcher.find()) {
	                final String scheme = matcher.group(1);

					if ("feature".equals(scheme)) {
						final String feature = matcher.group(2);
						// A feature with a registered fragment target opens that fragment with its
						// arguments; any other feature name is passed to createActivityIntent.
						final IntentTarget target = DeepLinks.resolveLink(context, feature);
						if (target == null) {
							intent = DeepLinks.createActivityIntent(context, feature);
						} else {
							intent = DeepLinks.createFragmentIntentWithArgs(
									context,
									target.fragmentClass,
									target.arguments
							);
						}
					} else if ("artist".equals(scheme)) {
	                	// Artist and event ids go to the same detail factory and are told apart by
	                	// the type argument, 2 or 0.
	                	intent = DetailIntentFactory.createDetailIntent(context, 2, Integer.parseInt(matcher.group(2)));
	                } else if ("event".equals(scheme)) {
	                	intent = DetailIntentFactory.createDetailIntent(context, 0, Integer.parseInt(matcher.group(2)));
	                } else if ("venue".equals(scheme)) {
	                	final Bundle args = new Bundle();
	                    args.putInt("com.allevan.android.goevent.extra.VENUE_ID", Integer.parseInt(matcher.group(2)));
	                    // The venue id travels as a fragment argument together with a HAS_DATA
	                    // flag set to true.
	                    args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
						intent = DeepLinks.createFragmentIntentWithArgs(
								context,
								VenueScheduleFragment.class,
								args
						);
					} else if ("html".equals(scheme)) {
	                	final int id = Integer.parseInt(matcher.group(2));
	                	final Bundle args = new Bundle();
	                	args.putInt("com.allevan.android.goevent.extra.ID", id);
	                	// The page content is looked up here and passed inside the fragment
	                	// arguments.
	                	args.putString("com.allevan.android.goevent.extra.CONTENT", StringResources.getInstance(context).getContent(id, 4, context));
						intent = DeepLinks.createFragmentIntentWithArgs(
								context,
								HtmlContentActivity.class,
								args
						);
					} else if ("simplemap".equals(scheme)) {
	                	final Bundle args = new Bundle();
	                	args.putInt("com.allevan.android.goevent.extra.MAP_ID", Integer.parseInt(matcher.group(2)));
						intent = DeepLinks.createFragmentIntentWithArgs(
								context,
								InteractiveMapFragment.class,
								args
						);
					} else if ("googlemap".equals(scheme)) {
	                	intent = new Intent(context, GoogleMapActivity.class);
	                	intent.putExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", Integer.parseInt(matcher.group(2)));
	                	intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
	                } else if ("simplegooglemap".equals(scheme)) {
	                	// The value holds '$'-separated fields: latitude, longitude, title and an
	                	// optional address. For example 48.85$2.35$Main%20Hall gives the title
	                	// Main Hall and no address. Any other field count leaves the intent null.
	                	final String[] infos = matcher.group(2).split("\\$");
	                	if ((infos.length == 4) || (infos.length == 3)) {
	                		final double latitude = Double.parseDouble(infos[0]);
	                		final double longitude = Double.parseDouble(infos[1]);
	                		// Uri.parse(...).getPath() returns the field percent-decoded.
	                		final String title = Uri.parse(infos[2]).getPath();
	                		final String address = ((infos.length == 4) ? Uri.parse(infos[3]).getPath() : null);

	                		intent = GoogleMapActivity.createGoogleMapIntentForAVenue(context, title, address, latitude, longitude);
	                	}
	                } else if ("market".equals(scheme)) {
	                	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + matcher.group(2)));
	                } else if ("rateapp".equals(scheme)) {
	                	Analytics.getInstance(context).trackSocialEvent("apps_platforms", "recommend_app", "googleplay");
	                	// Opens the store page of this app's own package.
	                	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.getMarketUrl(context)));
	                } else if ("shareapp".equals(scheme)) {
	                	Analytics.getInstance(context).trackSocialEvent("email", "share_app", null);

	                    // The share is logged twice: as a social event above and as a "share"
	                    // event with these parameters.
	                    final Bundle params = new Bundle();
	                    params.putString("event_service", "mail");
	            		params.putString("event_type", Analytics.toEventType("share_app"));
	            		params.putString("event_identifier", null);
	            		Analytics.getInstance(context).logEvent("share", params);

	                	final StringResources stringResources = StringResources.getInstance(context);

	                    final String appUrl = AppInfo.getDefaultUrl();
	                    final String title = stringResources.getString(1);
	                    final String text = String.format(Locale.US, stringResources.getString(5), title, appUrl);

	                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	                    emailIntent.setType("text/plain");
	                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
	            		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

	                    try {
	                    	// The chooser is started here and intent stays null; if no activity
	                    	// can handle it, an error toast is shown instead.
	                    	context.startActivity(Intent.createChooser(emailIntent, stringResources.getString(114)));
	                    } catch (final ActivityNotFoundException e) {
	                    	AppUtils.showShortToast(context, stringResources.getString(51602), "ERROR_DEFAULT");
	                    }
	                } else if ("teaser".equals(scheme)) {
	                	intent = AppUtils.getTeaserIntent(context);
	                }
	            }
	        }
		} catch (Exception e) {
			// Errors such as a non-numeric id or unparseable coordinates are logged here instead
			// of reaching the caller.
			Log.e(TAG, "Error while getting the intent ", e);
		}
        return intent;
    }

	/**
	 * True when the query returns at least one row; a null cursor counts as no match, and the
	 * cursor is closed after the check.
	 */
	private static boolean hasMatchingRecord(final Context context, final String query) {
		boolean exists = false;
		final Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				exists = true;
			}
			cursor.close();
		}
		return exists;
	}

    private static Pattern internalUrlPattern = Pattern.compile("internal://([^/]+)/(.*)");
	private static final String TAG = InternalUrlRouter.class.getName();

}
