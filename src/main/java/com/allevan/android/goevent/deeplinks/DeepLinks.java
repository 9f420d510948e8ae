/*
 * Turns deep-link strings of the form "type" or "type/id" into navigation targets. Both
 * resolveLink and createActivityIntent split the link at its first slash and match the type
 * without regard to case. resolveLink maps a type to an IntentTarget that names a class and an
 * argument bundle. createActivityIntent builds a full Intent for the types that need their own
 * host activity: a single-venue map, audio streams, AR, the timetable and external URLs. The two
 * share "maps": resolveLink gives no target for a single-marker list when the coordinates flag is
 * on, and that is the case createActivityIntent opens in GoogleMapActivity. Ids in links are often
 * string-resource ids read through StringResources, whose text is parsed further.
 */
package com.allevan.android.goevent.deeplinks;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.deeplinks.days.DaysFragment;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.FallbackFragment;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.TagType;
import com.allevan.android.goevent.goframework.util.LinkType;
import com.allevan.android.goevent.goframework.util.LinkTypeResolver;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.util.TabFragmentHelper;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUrls;
import com.allevan.android.goevent.modules.base.audio.streamingservice.http.HttpStreamFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.shoutcast.ShoutcastFragment;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.maplist.MapListFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistListFragment;
import com.allevan.android.goevent.modules.base.schedule.events.EventListFragment;
import com.allevan.android.goevent.modules.base.schedule.shows.ShowListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesFragment;
import com.allevan.android.goevent.modules.base.social.facebook.FacebookFragment;
import com.allevan.android.goevent.modules.base.social.instagram.InstagramFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.goevent.modules.html.HtmlContentActivity;
import com.allevan.android.goevent.modules.html.HtmlListFragment;
import com.allevan.android.goevent.modules.musicquiz.MusicQuizFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.photos.AlbumsFragment;
import com.allevan.android.goevent.modules.puzzle.PuzzleFragment;
import com.allevan.android.goevent.modules.qrcode.QrCodeFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderIntroFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.rssfeed.RssFeedType;
import com.allevan.android.goevent.modules.rssfeed.RssListFragment;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.modules.timeline.TimelineFragment;
import com.allevan.android.goevent.modules.videos.VideosFragment;
import com.allevan.android.goevent.root.mobile.MyFestivalFragment;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to build intents and fragment targets from deep links.
 */
public final class DeepLinks
{
    /**
     * Captures the run of digits in front of each "/G/" marker in a string resource's text. For
     * example, "12/G/" gives group(1) = "12".
     */
    private static final Pattern GALLERY_PATTERN = Pattern.compile("(\\d+)/G/");
    private static final Pattern MAP_PATTERN = Pattern.compile("(\\d+)/M/");

    /**
     * Returns the intent needed to display your fragment.
     * Empty args are provided with this method.
     *
     * @param context Context
     * @param fragmentClass Class of the fragment you want to display
     * @return Intent
     */
    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClass)
    {
        // The hosted fragment gets no arguments; hosting is the same as in
        // createFragmentIntentWithArgs.
        return createFragmentIntentWithArgs(context, fragmentClass, Bundle.EMPTY);
    }


    public static Intent createFragmentIntentWithArgs(Context context, Class<? extends Fragment> fragmentClass, Bundle extraBundle)
    {
        // Always hosts the fragment in GOOneFragmentActivity and passes the caller's bundle
        // through unchanged.
        return buildModalIntent(context, GOOneFragmentActivity.class, fragmentClass, extraBundle);
    }

    /**
     * Returns the intent needed to display your fragment.
     *
     * @param context Context
     * @param activityClass Class of the parent activity
     * @param fragmentClass Class of the fragment you want to display
     * @param args fragment args provided
     * @return Intent
     */
    public static Intent createModalIntent(Context context, Class<? extends GCOneFragmentActivity> activityClass, Class<? extends Fragment> fragmentClass, Bundle args)
    {
        return buildModalIntent(context, activityClass, fragmentClass, args);
    }

    /**
     * Helper method that creates an intent showing the fragment in the activity, presented as modal
     */
    private static Intent buildModalIntent(Context context, Class<? extends GCOneFragmentActivity> activityClass, Class<? extends Fragment> fragmentClass, Bundle args)
    {
        // The intent is explicit for the given host class. Three extras carry what the host needs:
        // the modal flag, which is always true here; the fragment class, stored as a Serializable
        // because Class implements it; and the args bundle, which may be Bundle.EMPTY.
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        intent.putExtra("com.allevan.android.goevent.activity.EXTRA_CLASS", fragmentClass);
        intent.putExtra("com.allevan.android.goevent.activity.EXTRA_ARGS", args);
        return intent;
    }

    /**
     * Resolve a deeplink to a new IntentTarget
     *
     * @param context Context
     * @param rawAdress Raw adress
     */
    public static IntentTarget resolveLink(Context context, String rawAdress)
    {
        // Stays null for a null address, for a type no branch matches, and for the quizaudio and
        // maps cases that set nothing.
        IntentTarget intentTarget = null;
        if(rawAdress != null)
        {
            // Start parsing the link
            String linkType = rawAdress;
            String linkId = null;
            // The limit of 2 splits only at the first slash. "shows/F:12|E:5" gives type "shows"
            // and id "F:12|E:5". "maps/3/4" keeps "3/4" whole as the id. "discover" yields one
            // element, so the id stays null. "shows/" gives an empty id.
            String[] linkSplit = rawAdress.split("/", 2);
            if (linkSplit.length > 1)
            {
                linkType = linkSplit[0];
                linkId = linkSplit[1];
            }

            // Fetched once, then used by the maps, network and medias branches.
            StringResources resources = StringResources.getInstance(context);
            // Pick the target based on the type
            if ("discover".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(DiscoverFragment.class);
            }
            else if ("shows".equalsIgnoreCase(linkType))
            {
                // The shows, venues, events and artists branches share this shape. Each gets an
                // empty bundle unless the id carries tag filters, which putTagIdArgs decodes into
                // int arrays.
                Bundle args = new Bundle();
                if (linkId != null)
                {
                    putTagIdArgs(context, args, linkId);
                }
                intentTarget = new IntentTarget(ShowListFragment.class, args);
            }
            else if ("venues".equalsIgnoreCase(linkType))
            {
                Bundle args = new Bundle();
                if (linkId != null)
                {
                    putTagIdArgs(context, args, linkId);
                }
                intentTarget = new IntentTarget(VenuesFragment.class, args);
            }
            else if ("events".equalsIgnoreCase(linkType))
            {
                Bundle args = new Bundle();
                if (linkId != null)
                {
                    putTagIdArgs(context, args, linkId);
                }
                intentTarget = new IntentTarget(EventListFragment.class, args);
            }
            else if ("artists".equalsIgnoreCase(linkType))
            {
                Bundle args = new Bundle();
                if (linkId != null)
                {
                    putTagIdArgs(context, args, linkId);
                }
                intentTarget = new IntentTarget(ArtistListFragment.class, args);
            }
            else if ("rss".equalsIgnoreCase(linkType))
            {
                Bundle args = new Bundle();
                // rss and news open the same list fragment; only the serialized FEED_TYPE enum
                // differs.
                args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", RssFeedType.RSS_2);
                intentTarget = new IntentTarget(RssListFragment.class, args);
            }
            else if ("news".equalsIgnoreCase(linkType))
            {
                Bundle args = new Bundle();
                args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", RssFeedType.GO_MANAGER_NEWS);
                intentTarget = new IntentTarget(RssListFragment.class, args);
            }
            else if ("html".equalsIgnoreCase(linkType))
            {
                // The id must be numeric. A missing or non-numeric id gives the fallback.
                int id;
                try
                {
                    id = Integer.parseInt(linkId);
                }
                catch (NumberFormatException e)
                {
                    return new IntentTarget(FallbackFragment.class);
                }
                Bundle args = new Bundle();
                args.putInt("com.allevan.android.goevent.extra.ID", id);
                intentTarget = new IntentTarget(HtmlContentActivity.class, args);
            }
            else if("htmllist".equalsIgnoreCase(linkType) || "infos".equalsIgnoreCase(linkType))
            {
                // "infos" always opens list 1 and ignores any id. "htmllist" needs a numeric id,
                // else it gives the fallback.
                int id;
                try
                {
                    id = "infos".equalsIgnoreCase(linkType) ? 1 : Integer.parseInt(linkId);
                }
                catch (NumberFormatException e)
                {
                    return new IntentTarget(FallbackFragment.class);
                }
                Bundle args = new Bundle();
                args.putInt("com.allevan.android.goevent.extra.LIST_ID", id);
                intentTarget = new IntentTarget(HtmlListFragment.class, args);
            }
            else if("videos".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(VideosFragment.class);
            }
            else if("albums".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(AlbumsFragment.class);
            }
            else if("twitter".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(TwitterFragment.class);
            }
            else if("facebook".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(FacebookFragment.class);
            }
            else if("instagram".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(InstagramFragment.class);
            }
            else if("qrcode".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(QrCodeFragment.class);
            }
            else if("form".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(FormFragment.class);
            }
            else if ("quizaudio".equalsIgnoreCase(linkType))
            {
				Bundle args =  new Bundle();
				final FeatureFlags featureFlags = FeatureFlags.getInstance(context);
				// The quiz opens only when this flag holds a URL that DeezerUrls does not class as
				// live. Otherwise the target stays null.
				String musicQuizUrl = featureFlags.getString("music_quiz_url");
				if(musicQuizUrl != null && !DeezerUrls.isLiveUrl(musicQuizUrl))
				{
					args.putString("com.allevan.android.goevent.quizaudio.engine.URL", musicQuizUrl);
					intentTarget = new IntentTarget(MusicQuizFragment.class, args);
				}

            }
            else if ("taquin".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(PuzzleFragment.class, Bundle.EMPTY);
            }
            else if ("musicrecommender".equalsIgnoreCase(linkType))
            {
                // The results screen is chosen only after the stored flag is true.
                SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                // A missing key reads as false, so the intro screen is shown until the flag has
                // been stored.
                final boolean hasResults = prefs.getBoolean(PreferenceKeys.getMusicRecommenderHasResultsKey(), false);
                if(hasResults)
                {
                    intentTarget = new IntentTarget(MusicRecommenderResultsFragment.class);
                }
                else
                {
                    intentTarget = new IntentTarget(MusicRecommenderIntroFragment.class);
                }
            }
            else if("maps".equalsIgnoreCase(linkType))
            {
                // Built up front because three outcomes share it: a malformed id, no markers, and
                // the coordinates flag being off.
                IntentTarget fallbackTarget = new IntentTarget(FallbackFragment.class);
                int partialListId;
                try
                {
                    // A missing id selects the default list id. An id with extra segments, such as
                    // "3/4", or a non-numeric id throws, which gives the fallback.
                    partialListId = parseLinkId(linkId);
                }
                catch (IllegalArgumentException e)
                {
                    return fallbackTarget;
                }

                // The list id is a string-resource id whose text holds "<digits>/G/" markers. For
                // example, "5/G/9/G/" gives matches = 2, so MapListFragment is chosen.
                String tagIds = resources.getString(partialListId);
                Matcher matcher = GALLERY_PATTERN.matcher(tagIds);
                int matches = 0;
                // find() walks non-overlapping matches from left to right, so this counts every
                // marker once.
                while(matcher.find())
                {
                    ++matches;
                }

                if (matches > 1)
                {
                    Bundle args = new Bundle();
                    args.putInt("com.allevan.android.goevent.fragment.PARTIAL_LIST_ID", partialListId);
                    // With no id the name is "/maps", even though the default list id was used.
                    // "maps/7" gives "/maps/7". Locale.US keeps the digits ASCII.
                    args.putString("com.allevan.android.goevent.fragment.METRICS_NAME", linkId == null ? "/maps" : String.format(Locale.US, "/maps/%d", partialListId));
                    intentTarget = new IntentTarget(MapListFragment.class, args);
                }
                else if (matches <= 0 || !FeatureFlags.getInstance(context).getBoolean("schedule_venue_with_coordinates"))
                {
                    intentTarget = fallbackTarget;
                }
                // Otherwise no target: a single venue with coordinates is opened by createActivityIntent
            }
            else if ("photoframe".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(PhotoFrameFragment.class);
            }
            else if("network".equalsIgnoreCase(linkType))
            {
                // Build modal based on social modules available...
                boolean hasInstagram = !TextUtils.isEmpty(FeatureFlags.getInstance(context).getString("instagram_url"));
                // The count starts at one if Instagram is configured. Facebook adds one. Twitter
                // adds one only once, even when both its user id and its search are set.
                int socialModulesCount = hasInstagram ? 1 : 0;
                boolean hasFacebook = !TextUtils.isEmpty(FeatureFlags.getInstance(context).getString("facebook_url"));
                if(hasFacebook)
                {
                    socialModulesCount++;
                }
                boolean hasTwitter = !TextUtils.isEmpty(FeatureFlags.getInstance(context).getString("twitter_user_id")) || !TextUtils.isEmpty(FeatureFlags.getInstance(context).getString("twitter_search"));

                if(hasTwitter)
                {
                    socialModulesCount++;
                }

                // Two or more modules become tabs, ordered Twitter, Facebook, Instagram whatever
                // the order they were counted in. With Twitter and Instagram only, the count is 2:
                // slot 0 gets resource 133 and TwitterFragment, and slot 1 gets resource 134 and
                // InstagramFragment.
                if(socialModulesCount > 1)
                {
                    String[] titles = new String[socialModulesCount];
                    // Java does not allow a generic array to be created directly, so a wildcard
                    // Class array is created and cast.
                    Class<? extends Fragment>[] classes = (Class<? extends Fragment>[]) new Class<?>[socialModulesCount];

                    // count is the next free slot. Instagram fills the last slot, so it does not
                    // advance count.
                    int count = 0;
                    if(hasTwitter)
                    {
                        titles[count] = resources.getString(133);
                        classes[count] = TwitterFragment.class;
                        count++;
                    }
                    if(hasFacebook)
                    {
                        titles[count] = resources.getString(132);
                        classes[count] = FacebookFragment.class;
                        count++;
                    }
                    if(hasInstagram)
                    {
                        titles[count] = resources.getString(134);
                        classes[count] = InstagramFragment.class;
                    }

                    intentTarget =  TabFragmentHelper.createTabs(titles, classes);
                }
                else if (socialModulesCount == 1)
                {
                    // With a count of one, exactly one of the three flags is true, so only one
                    // branch can fire.
                    if (hasInstagram)
                    {
                        intentTarget = new IntentTarget(InstagramFragment.class);
                    }
                    else if (hasFacebook)
                    {
                        intentTarget = new IntentTarget(FacebookFragment.class);
                    }
                    else if (hasTwitter)
                    {
                        intentTarget = new IntentTarget(TwitterFragment.class);

                    }
                }
                else
                {
                    // No social module is configured.
                    intentTarget = new IntentTarget(FallbackFragment.class);
                }
            }
            else if("medias".equalsIgnoreCase(linkType))
            {
                // Two tabs, albums then videos, whose titles come from string resources 102000 and
                // 102001.
                intentTarget = TabFragmentHelper.createTabs(new String[]{resources.getString(102000), resources.getString(102001)}, new Class[]{AlbumsFragment.class, VideosFragment.class});
            }
            else if("myfestival".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(MyFestivalFragment.class);
            }
            else if ("days".equalsIgnoreCase(linkType))
            {
                intentTarget = new IntentTarget(DaysFragment.class);
            }
        }
        // May be null; see the cases listed where intentTarget starts out.
        return  intentTarget;
    }

    /**
     * A null id returns the default list id 20101, and "7" returns 7. A non-numeric single segment
     * throws IllegalArgumentException wrapping the parse error. Two or more segments, such as
     * "3/4", throw "Wrong url format!". Both callers catch IllegalArgumentException.
     */
    private static int parseLinkId(String linkId)
    {
        int id = 20101;
        if (linkId != null)
        {
            String[] linkSplit = TextUtils.split(linkId, "/");
            if (linkSplit.length == 1)
            {
                try
                {
                    id = Integer.parseInt(linkSplit[0]);
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException(e);
                }
            }
            else
            {
                throw new IllegalArgumentException("Wrong url format!");
            }
        }
        return id;
    }

    /**
     * Build Intent to launch an Activity with special behaviour
     *
     * @param context Context
     * @param rawAdress Raw adress
     */
    public static Intent createActivityIntent(Context context, String rawAdress)
    {
        // Stays null for a null address, for types not handled here, for a malformed map id, and
        // for a map list with no marker or with the coordinates flag off.
        Intent intent = null;
        if(rawAdress != null)
        {
            StringResources resources = StringResources.getInstance(context);

            // Start parsing the link
            String linkType;
            String linkId = null;
            // The same first-slash split as resolveLink, so both methods read the same type and id
            // from a link.
            String[] linkSplit = rawAdress.split("/", 2);
            if (linkSplit.length > 1)
            {
                linkType = linkSplit[0];
                linkId = linkSplit[1];
            }
            else
            {
                linkType = rawAdress;
            }

            if("maps".equalsIgnoreCase(linkType))
            {
                int partialListId;
                try
                {
                    partialListId = parseLinkId(linkId);
                }
                catch (IllegalArgumentException e)
                {
                    // A bad id gives no intent here; resolveLink supplies the fallback target for
                    // that case.
                    return intent;
                }

                FeatureFlags featureFlags = FeatureFlags.getInstance(context);
                boolean useGoogleMaps = featureFlags.getBoolean("schedule_venue_with_coordinates");
                if(useGoogleMaps)
                {
                    String tagIds = resources.getString(partialListId);
                    Matcher matcher = GALLERY_PATTERN.matcher(tagIds);
                    // Only the first marker is used. With several markers, resolveLink already
                    // chooses MapListFragment.
                    if(matcher.find())
                    {
                        try
                        {
                            intent = new Intent(context, GoogleMapActivity.class);
                            // The digits captured before "/G/" become the venues tag id; "5/G/"
                            // gives 5.
                            intent.putExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", Integer.parseInt(matcher.group(1)));
                            intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
            }
            else if("playlist".equalsIgnoreCase(linkType) || "radio".equalsIgnoreCase(linkType))
            {
                String streamUrl = null;
                if("playlist".equalsIgnoreCase(linkType))
                {
                    // streamUrl stays null when the matching flag is unset, and the null is passed
                    // on to the extras and the classifier.
                    streamUrl = FeatureFlags.getInstance(context).getString("playlist_url");
                }
                else if("radio".equalsIgnoreCase(linkType))
                {
                    streamUrl = FeatureFlags.getInstance(context).getString("radio_url");
                }

                Bundle extras = new Bundle();
                // Every stream screen gets PLAYING set to false and the URL under AUDIO_URL,
                // whichever branch below picks the fragment.
                extras.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                extras.putString("com.allevan.android.goevent.args.AUDIO_URL", streamUrl);
                LinkTypeResolver resolver = new LinkTypeResolver();
                LinkType type = resolver.classifyLink(streamUrl);
                // Each handled case hosts its fragment in GOBlurModalOneFragmentActivity with
                // BLUR_BACKGROUND set. Only SoundCloud and Deezer set AUDIO_TYPE, because they
                // share AudioPlayerFragment. Shoutcast and HTTP have fragments of their own. A
                // link type not listed here leaves the intent null.
                switch (type)
                {
                    case LINK_TYPE_SOUNDCLOUD:
                        extras.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSoundcloud);
                        intent = buildModalIntent(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFragment.class, extras);
                        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                        break;

                    case LINK_TYPE_DEEZER:

                        // This is the same live check that quizaudio uses. Here it picks between
                        // the live and playlist Deezer audio types instead of refusing the URL.
                        if (DeezerUrls.isLiveUrl(streamUrl))
                        {
                            extras.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeDeezerLive);
                        }
                        else
                        {
                            extras.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeDeezerPlaylist);
                        }
                        intent = buildModalIntent(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFragment.class, extras);
                        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                        break;

                    case LINK_TYPE_SHOUTCAST:
                    {
                        intent = buildModalIntent(context, GOBlurModalOneFragmentActivity.class, ShoutcastFragment.class, extras);
                        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                        break;
                    }

                    case LINK_TYPE_HTTP:
                    {
                        intent = buildModalIntent(context, GOBlurModalOneFragmentActivity.class, HttpStreamFragment.class, extras);
                        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                        break;
                    }
                }
            }
            else if("augmentedreality".equalsIgnoreCase(linkType))
            {
                // AR opens in the plain GOOneFragmentActivity host with no arguments, not in the
                // blur host.
                intent = createFragmentIntent(context, AugmentedRealityFragment.class);
            }
            else if ("timetable".equalsIgnoreCase(linkType))
            {
                // The timetable is the one fragment here hosted in its own activity class.
                intent = buildModalIntent(context, TimelineActivity.class, TimelineFragment.class, Bundle.EMPTY);
            }
            else if("url".equalsIgnoreCase(linkType))
            {
                // The id is everything after the first slash, so a URL keeps its own slashes. It
                // is null when the link is just "url".
                intent = AppUtils.getUrlIntent(context, linkId);
            }
        }

        return intent;
    }

    /**
     * Decodes ids such as "F:12|E:5" into tag-id arrays. Each pair's letter is compared, with
     * case, to the TagType names E, F and R, which pick the exclude, filter or restricted key. The
     * number is a string-resource id whose text is a comma list of tag ids. For example, "F:12"
     * with resource 12 holding "3,4" stores FILTER_TAG_IDS = [3, 4].
     */
    private static void putTagIdArgs(Context context, Bundle args, String tagIds)
    {
        String[] tagArray = tagIds.split("\\|");
        for (int i = 0; i < tagArray.length; i++)
        {
            String[] tagSplit = tagArray[i].split(":");
            // A pair without exactly one colon, such as "F" or "F:1:2", is skipped, and so is an
            // unknown letter.
            if(tagSplit.length == 2)
            {
                String bundleKey = null;
                if (tagSplit[0].equals(TagType.E.name()))
                {
                    bundleKey = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
                }
                else if (tagSplit[0].equals(TagType.F.name()))
                {
                    bundleKey = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
                }
                else if (tagSplit[0].equals(TagType.R.name()))
                {
                    bundleKey = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";
                }

                if(bundleKey != null)
                {
                    // A non-numeric number throws NumberFormatException, which neither this method
                    // nor resolveLink catches. The same holds for a non-numeric entry in the comma
                    // list.
                    int linkTagId = Integer.parseInt(tagSplit[1]);
                    String tagIdResult = StringResources.getInstance(context).getString(linkTagId);
                    // A null or empty resource value adds nothing for this pair.
                    if (!TextUtils.isEmpty(tagIdResult))
                    {
                        String[] tagIdsSplit = tagIdResult.split(",");
                        int[] intTagIds = new int[tagIdsSplit.length];
                        for(int j = 0; j < tagIdsSplit.length; ++j)
                        {
                            intTagIds[j] = Integer.parseInt(tagIdsSplit[j]);
                        }

                        // A value such as "," splits into an empty array, so nothing is stored.
                        if (intTagIds.length > 0)
                        {
                            // A repeated letter overwrites the earlier pair: with "F:12|F:13",
                            // only resource 13's list is kept.
                            args.putIntArray(bundleKey, intTagIds);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return always true
     */
    public static boolean isEnabled()
    {
        return true;
    }
}
