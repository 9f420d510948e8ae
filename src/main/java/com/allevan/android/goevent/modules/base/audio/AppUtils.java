/*
 * Static helpers for the app's audio module and screens: cursor column reads, bundle comparison,
 * URL query building, XML attribute parsing, file deletes and moves, private storage paths, toasts
 * and styled drawables, and API-level fallbacks for platform calls. Most methods stand alone and
 * hold no state. The only mutable static fields are the icon typeface and span, which
 * getSpannableStringWithIcon fills lazily on first use. Some helpers build on each other:
 * showToast passes createToastDrawable's shape to the View overload of setBackground, and most
 * path getters derive from getResourcesDir or getTempDir. Version checks call the native method on
 * newer platforms and rebuild the same directory or call by hand on older ones.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.manager.AudioManager;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.util.CustomTypefaceSpan;
import com.allevan.android.goevent.goframework.util.AudioManagerHolder;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.goframework.widget.BitmapBackgroundDrawable;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.videoatlaunch.VideoPlayerActivity;
import com.allevan.android.livewire.R;

import greendroid.app.GDApplication;
import greendroid.app.b;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppUtils
{
	/**
	 * Null until getSpan first runs, then reused for every icon string so the font span is built
	 * only once.
	 */
	private static CustomTypefaceSpan sSpan;
	/**
	 * Loaded from assets on the first getTypeface call and kept for the life of the process.
	 */
	private static Typeface sFont;
	/**
	 * Log tag used only by the warning in createFilesDir.
	 */
	private static final String TAG = "ContextCompat";
	/**
	 * Path segments that buildPath joins under external storage when the platform lacks the
	 * matching Context directory call.
	 */
	private static final String DIR_ANDROID = "Android";
	private static final String DIR_OBB = "obb";
	private static final String DIR_CACHE = "cache";
	private static final String DIR_FILES = "files";
	private static final String DIR_DATA = "data";

	/**
	 * Joins the entries with commas in the set's iteration order, e.g. {"a","b"} gives "a,b". An
	 * empty set returns null rather than "", and a null set throws NullPointerException.
	 */
	public static String csvFromSet(Set<String> set){
		if(set.isEmpty()) return null;
		
		StringBuilder b = new StringBuilder();
		for(String s : set){
			b.append(s).append(",");
		}
		// Drops the trailing comma left by the loop; the empty check above guarantees at least one
		// append, so the builder is never empty here.
		b.deleteCharAt(b.length() - 1);
		return b.toString();
	}

    /**
     * Clamps value into [min, max], e.g. constrain(15, 0, 10) gives 10 and constrain(-3, 0, 10)
     * gives 0. When min is greater than max, the result is always max because the outer min runs
     * last.
     */
    public static int constrain(int value, int min, int max) {
        return Math.min(max, Math.max(min, value));
    }
    
    /**
     * Each cursor getter resolves the column by name on every call, so a missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow instead of reading index -1.
     */
    public static double getDouble(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getDouble(index);
    }
    
    public static String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(index);
    }
    
    /**
     * The date getters read the column as text and leave parsing to QueryHelper, so the stored
     * string must match the time, date or datetime format that helper expects.
     */
    public static Date getTime(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return QueryHelper.parseTime(cursor.getString(index));
    }

    public static Date getDate(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return QueryHelper.parseDate(cursor.getString(index));
    }
    
    public static Date getDatetime(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return QueryHelper.parseDatetime(cursor.getString(index));
    }
    
    /**
     * Lets callers tell a SQL NULL apart from the 0 that getInt or getDouble would return for the
     * same cell.
     */
    public static boolean isNull(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.isNull(index);
    }
    
    public static int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getInt(index);
    }

	/**
	 * Compare deeply two bundles. It's not going deep into objects, but only compare bundle's values.
	 */
	public static boolean areBundlesEqual(Bundle myBundle, Bundle deepBundle){

		// A null bundle equals only another null bundle; if only one side is null the result is
		// false.
		if(myBundle == null)
			return deepBundle == null;
		if(deepBundle == null)
			return myBundle == null;
		
		// Comparing sizes first means that iterating only myBundle's keys is enough: with equal
		// sizes, any key missing from deepBundle shows up as a value mismatch.
		if(myBundle.size() != deepBundle.size())
			return false;
		
		for(String key : myBundle.keySet()){
			
			Object myObj = myBundle.get(key);
			Object deepObj = deepBundle.get(key);
			
			// Nested bundles are compared recursively, because Bundle does not override equals and
			// identity would fail for equal copies.
			if(myObj instanceof Bundle && deepObj instanceof Bundle){
				boolean res = areBundlesEqual((Bundle)myObj, (Bundle)deepObj);
				if(!res)
					return false;
				continue;
			}
				
			// A null value matches only when deepBundle holds the same key with a null value. A
			// non-null value goes through equals, so {k:1} against {k:null} is false, and so are
			// arrays with the same contents.
			if(myObj == null){
				if(deepObj != null || !deepBundle.containsKey(key))
					return false;
			}else if(!myObj.equals(deepObj))
				return false;
		}
		
		return true;
	}
    
    /**
     * Stores state 1 in the GCM preferences before asking GCMRegistrar to register; commit writes
     * synchronously, so the value is on disk before registration begins.
     */
    public static void register(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.getGcmKey(), Context.MODE_PRIVATE);
        preferences.edit().putInt("state", 1).commit();
        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
    }
    
    /**
     * Mirrors register: writes state 3 with a synchronous commit, then unregisters from GCM.
     */
    public static void unregister(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.getGcmKey(),
                Context.MODE_PRIVATE);
        preferences.edit().putInt("state", 3).commit();
        GCMRegistrar.unregister(context);
    }

    /**
     * The background image name defaults to design_general_background; an intent extra
     * BACKGROUND_CUSTOM_NAME replaces it, and the name is loaded through ImageLoader.
     */
    public static void setBackground(Activity context) {
        String bgName = "design_general_background";
        if (context.getIntent() != null && context.getIntent().hasExtra("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME")) {
            bgName = context.getIntent().getStringExtra("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME");
        }
        context.getWindow().setBackgroundDrawable(getBackground(context, bgName));
    }
    
    /**
     * Returns without change while the fragment is detached or has no view yet. Otherwise the
     * arguments bundle, not an intent, may override the background name before it is applied to
     * the fragment's root view.
     */
    public static void setBackground(Fragment context) {
        if (context.getActivity() == null || context.getView() == null) {
            return;
        }
        String bgName = "design_general_background";
        if (context.getArguments() != null
                && context.getArguments().containsKey("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME")) {
            bgName = context.getArguments().getString("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME");
        }
        setBackground(context.getView(), getBackground(context.getActivity(), bgName));
    }
    
    /**
     * Below Jelly Bean only the older setBackgroundDrawable exists; the annotation silences the
     * lint API check for the newer branch.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View v, Drawable drawable) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		v.setBackgroundDrawable(drawable);
    	else
    		v.setBackground(drawable);
    }

    /**
     * Wraps whatever bitmap ImageLoader returns for the name in a BitmapBackgroundDrawable; no
     * check is made here for a missing image.
     */
    private static Drawable getBackground(Context context, String bgName) {
        Bitmap bitmap = ImageLoader.getInstance(context).getBitmap(bgName);
        return new BitmapBackgroundDrawable(bitmap);
    }

    /**
     * Builds a VideoPlayerActivity intent for ROOT_URL plus "teaser.m4v" with teaser metrics
     * extras. ANIMATE_ON_FINISH is added only as false, so passing true gives the same intent as
     * the one-argument overload.
     */
    public static Intent getTeaserIntent(Context context, boolean animateOnFinish) {
        String teaserUrl = ServerUrls.ROOT_URL+"teaser.m4v";
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra("com.allevan.android.goevent.extra.METRICS_PLATFORM", "teaser");
        i.putExtra("com.allevan.android.goevent.extra.METRICS_LABEL", "teaser.m4v");
        i.setData(Uri.parse(teaserUrl));
        if (!animateOnFinish) {
            i.putExtra("com.allevan.android.goevent.extra.ANIMATE_ON_FINISH", false);
        }
        return i;
    }

    public static Intent getTeaserIntent(Context context) {
        String teaserUrl = ServerUrls.ROOT_URL+"teaser.m4v";
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.putExtra("com.allevan.android.goevent.extra.METRICS_PLATFORM", "teaser");
        i.putExtra("com.allevan.android.goevent.extra.METRICS_LABEL", "teaser.m4v");
        i.setData(Uri.parse(teaserUrl));
        return i;
    }

    /**
     * Any failure, including a null or non-numeric string, yields the default, e.g.
     * parseInt("12x", 5) returns 5 and parseInt("42", 5) returns 42.
     */
    public static int parseInt(String src, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(src);
        } catch (Exception e) {
            /* Nothing to do */
        }
        return ret;
    }
    
    
    /**
     * getNamedItem returns null for an absent attribute, so this throws NullPointerException when
     * the attribute is missing; the typed getters below catch that case instead.
     */
    public static String getAttrValue(NamedNodeMap attributes, String s)
    {
      return attributes.getNamedItem(s).getNodeValue();
    }
    
    /**
     * A missing or unparsable attribute yields 0, so callers cannot tell "0" apart from an absent
     * value.
     */
    public static int getAttrIntValue(NamedNodeMap attributes, String s) {
        int ret = 0;
        try {
            ret = Integer.parseInt(attributes.getNamedItem(s).getNodeValue());
        } catch (Exception e) {
            /* ignore */
        }
        return ret;
    }
    
    /**
     * Same pattern as getAttrIntValue: 0 on any failure, e.g. value="1.5" gives 1.5 and
     * value="abc" gives 0.
     */
    public static float getAttrFloatValue(NamedNodeMap attributes, String s) {
        float ret = 0;
        try {
            ret = Float.parseFloat(attributes.getNamedItem(s).getNodeValue());
        } catch (Exception e) {
            /* ignore */
        }
        return ret;
    }
    
    /**
     * Boolean.parseBoolean ignores case and returns false for anything but "true", so "TRUE" gives
     * true, while "yes" and a missing attribute both give false.
     */
    public static boolean getAttrBoolValue(NamedNodeMap attributes, String s) {
        boolean ret = false;
        try {
            ret = Boolean.parseBoolean(attributes.getNamedItem(s).getNodeValue());
        } catch (Exception e) {
            /* ignore */
        }
        return ret;
    }
    
    /**
     * cameraId is compared with CameraInfo.facing, so it takes a facing constant such as
     * CAMERA_FACING_FRONT, not a camera index. One CameraInfo object is refilled for each camera.
     */
    public static boolean checkCameraAvailable(int cameraId)
    {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.getCameraInfo(i, info);
          // Returns true as soon as a camera facing the asked way is found.
          if (info.facing == cameraId) {
            return true;
          }
        }

        return false;
    }
    
    /**
     * Appends a short name, '{' and the identity hash in hex, e.g. "Foo{1a2b3c", or "null" for a
     * null object. No closing brace is appended here, so the caller adds what follows.
     */
    public static void buildShortClassTag(Object cls, StringBuilder out) {
        if (cls == null) {
            out.append("null");
        } else {
            String simpleName = cls.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is cut after its
            // last dot, e.g. "com.x.Foo$1" becomes "Foo$1".
            if (simpleName == null || simpleName.length() <= 0) {
                simpleName = cls.getClass().getName();
                int end = simpleName.lastIndexOf('.');
                if (end > 0) {
                    simpleName = simpleName.substring(end+1);
                }
            }
            out.append(simpleName);
            out.append('{');
            out.append(Integer.toHexString(System.identityHashCode(cls)));
        }
    }
    
    /**
     * These three accessors cast the application context, so they throw ClassCastException unless
     * the app's Application class is a GDApplication.
     */
    public static GDApplication getGDApplication(Context context)
    {
        return (GDApplication)context.getApplicationContext();
    }
    
    public static b getImageCache(Context context)
    {
        return ((GDApplication)context.getApplicationContext()).getImageCache();
    }

    public static ExecutorService getExecutor(Context context)
    {
        return ((GDApplication)context.getApplicationContext()).getExecutor();
    }
    
    /**
     * Concatenates the node values of direct children only. Element children have a null node
     * value and are skipped, so text nested deeper is not included, e.g. <a>x<b>y</b>z</a> gives
     * "xz".
     */
    public static String getTextContent(Node node)
    {
        NodeList childNodes = node.getChildNodes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeValue() != null)
                sb.append(childNodes.item(i).getNodeValue());
        }
        return sb.toString();
    }
    
    /**
     * Maps each syncable audio type to its service class and passes the URL under the same extra
     * key. A null type or any other type returns null, so callers must check before starting a
     * service.
     */
    public static Intent getSyncingIntent(Context context, AudioType audioType, String url) {
        Intent intent = null;
        if (audioType != null) {
            switch (audioType) {
                case AudioTypePlaylist:
                    intent = new Intent(context, PodcastsService.class);
                    intent.putExtra("com.allevan.android.goevent.service.URL", url);
                    break;
                case AudioTypeDeezerPlaylist:
                    intent = new Intent(context, DeezerService.class);
                    intent.putExtra("com.allevan.android.goevent.service.URL", url);
                    break;
                case AudioTypeSoundcloud:
                    intent = new Intent(context, SoundcloudService.class);
                    intent.putExtra("com.allevan.android.goevent.service.URL", url);
                    break;
                default:
                    break;
            }
        }
        
        return intent;
    }

    public static Intent makeMainActivity(ComponentName componentName) {
        return Intent.makeMainActivity(componentName);
    }

    /**
     * Returns the App Links data bundle, or null when the intent does not carry that extra.
     */
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
    
    /**
     * Mutates query by prepending value, with '&' only if query already had content. For example,
     * value "e=x" with query "a=1" gives "e=x&a=1", and with an empty query gives "e=x".
     */
    public static String processKissMetricsQuery(String value, StringBuilder query) {
        if (query.length() > 0) {
            query.insert(0, "&");
        }
        query.insert(0, value);
        return query.toString();
    }

    /**
     * Writes key=value pairs in keySet order. Values are converted with toString and encoded, keys
     * are written as they are, and entries whose value is null are skipped. An '&' follows a
     * written pair unless it is at the last key index; nothing is put before the first pair.
     */
    public static void appendBundleAsUrlArgs(StringBuilder query, Bundle bundle) {
        Object[] keys = bundle.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (bundle.get(key) != null) {
                appendPropertyAsUrlArgs(query, key, bundle.get(key).toString());
                if (i < keys.length - 1) {
                    query.append("&");
                }
            }
        }
    }

    /**
     * Only the value is percent-encoded, e.g. key "q" with "a b" appends "q=a%20b". A null builder
     * or an empty key appends nothing.
     */
    public static void appendPropertyAsUrlArgs(StringBuilder query, String key, String value) {
        if (query != null && !TextUtils.isEmpty(key)) {
            query.append(key).append("=").append(Uri.encode(value));
        }
    }
    
    /**
     * Only a Deezer playlist needs a check; every other type counts as connected. Deezer needs
     * both a connected AudioManager and a stored status other than the -1 default used when the
     * key is absent. A null audioType throws NullPointerException from the switch.
     */
    public static boolean isStreamingServiceConnected(Context context, AudioType audioType) {
        boolean isServiceConnected = true;
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
                final AudioManager audioManager = AudioManagerHolder.getInstance(context).getAudioManager();
                final boolean audioManagerConnected = (audioManager != null && audioManager.isConnected());
                final SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.getDeezerKey(), Context.MODE_PRIVATE);
                final int deezerStatus = prefs.getInt("status", -1);
                isServiceConnected = audioManagerConnected && deezerStatus != -1;
                break;
            default:
                break;
        }
        return isServiceConnected;
    }
    
    /**
     * All three Deezer types share one DeezerConnectListener bound to the activity and callback.
     * Other types get null, so no click handler is needed. A null type throws from the switch.
     */
    public static View.OnClickListener getStreamingServiceListener(Activity context,
            AudioType audioType, StreamingServiceCallback callback) {
        View.OnClickListener streamingServiceListener = null;
        switch (audioType) {
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
            case AudioTypeDeezerPlaylist:
                streamingServiceListener = new DeezerConnectListener(context, callback);
                break;
            default:
                break;
        }
        return streamingServiceListener;
    }

    /**
     * Despite its name, this returns the logo drawable itself, loaded by name through ImageLoader;
     * types without a streaming service get null.
     */
    public static Drawable getStreamingServiceImageId(Context context, AudioType audioType) {
        Drawable drawable = null;
        switch (audioType) {
            case AudioTypeSoundcloud:
                drawable = ImageLoader.getInstance(context).getDrawable("soundcloud_logo_small");
                break;
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
            case AudioTypeDeezerPlaylist:
                drawable = ImageLoader.getInstance(context).getDrawable("deezer_logo_small");
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * Adds the first frameCount frames at 100 ms each and loops forever, e.g. 5 frames give a 500
     * ms cycle. frameCount must not exceed frames.length or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static AnimationDrawable getAnimationDrawable(Drawable[] frames, int frameCount) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < frameCount; i++) {
            animation.addFrame(frames[i], 100);
        }
        animation.setOneShot(false);
        return animation;
    }

    /**
     * Upper-cases first, then looks the result up in the 30-character table. A hit is replaced by
     * the character at the same index in the 30-character replacement string, so the two strings
     * must stay the same length and in matching order. Characters not in the table, e.g. 'b', come
     * back simply upper-cased as 'B'.
     */
    public static char toUpperCaseSansAccent(char c) {
        char upperCase = Character.toUpperCase(c);
        int index = "\u00c0\u00c8\u00cc\u00d2\u00d9\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u00c2\u00ca\u00ce\u00d4\u00db\u0176\u00c3\u00d5\u00d1\u00c4\u00cb\u00cf\u00d6\u00dc\u0178\u00c5\u00c7\u0150\u0170"
                .indexOf(upperCase);
        return index >= 0 ? "AEIOUAEIOUYAEIOUYAONAEIOUYACOU".charAt(index) : upperCase;
    }

    /**
     * Changes only the first character, e.g. "hello world" gives "Hello world". Null and empty
     * strings are returned unchanged.
     */
    public static String capitalize(String text) {
        if (!TextUtils.isEmpty(text)) {
            StringBuilder sb = new StringBuilder(text);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            text = sb.toString();
        }
        return text;
    }

    /**
     * Locale.US keeps the digits ASCII on every device locale, e.g. (3, 7) gives "goevent_3_7.db".
     */
    public static String getDatabaseName(int first, int second) {
        return String.format(Locale.US, "goevent_%d_%d.db", first, second);
    }

    /**
     * Produces "AppName/version(Android release)", e.g. "Go/1.2(Android 4.4)". Any missing part,
     * including a failed package lookup, is written as "Unknown".
     */
    public static String buildFromContext(Context context) {
        StringBuilder sb = new StringBuilder();
        String appName = context.getString(R.string.app_name);
        sb.append(TextUtils.isEmpty(appName) ? "Unknown" : appName).append("/");
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            /* ignore */
        }
        sb.append(TextUtils.isEmpty(version) ? "Unknown" : version).append("(Android ");
        String release = Build.VERSION.RELEASE;
        return sb.append(TextUtils.isEmpty(release) ? "Unknown" : release).append(")").toString();
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks. Returns null for a null stream or
     * on an IOException, with any partial text discarded.
     */
    public static String fromInputStream(InputStream inputStream) {
        String result = null;
        if (inputStream != null) {
            try {
                Writer writer = new StringWriter();
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                char[] buffer = new char[1024];
                int read;
                while ((read = reader.read(buffer)) > 0) {
                    writer.write(buffer, 0, read);
                }
                // The finally block closes the stream again on every path; the second close is
                // harmless, and an IOException it throws is ignored.
                inputStream.close();
                result = writer.toString();
            } catch (IOException e) {
                /* ignore */
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    /* ignore */
                }
            }
        }
        return result;
    }

    /**
     * Keeps the root directory and removes everything inside it.
     */
    public static boolean deleteHierarchy(File file) {
        return deleteHierarchy(file, false);
    }

    /**
     * With deleteRoot false the root directory is only emptied and kept; subdirectories are always
     * removed, because the recursion passes true. Results are ANDed, so one failed delete makes
     * the result false but the remaining entries are still tried. A null or non-directory argument
     * returns false and deletes nothing.
     */
    public static boolean deleteHierarchy(File file, boolean deleteRoot) {
        boolean deleted = false;
        if (file != null && file.isDirectory()) {
            File[] children = file.listFiles();
            deleted = true;
            if (children != null) {
                for (File f : children) {
                    if (f.isDirectory())
                        deleted &= deleteHierarchy(f, true);
                    else
                        deleted &= f.delete();
                }

            }
            if (deleteRoot)
                deleted &= file.delete();
        }
        return deleted;
    }

    /**
     * The second argument is the destination directory, not the target path: the file ends up at
     * destDir/<name>. The source must be a regular file and the destination must not be a regular
     * file.
     */
    public static boolean moveFile(File file, File destDir) {
        boolean moved;
        // A source that is not a regular file, such as a directory or a missing path, returns
        // false without touching anything.
        if (file.isFile() && !destDir.isFile()) {
            File target = new File(destDir.getAbsolutePath() + File.separator + file.getName());
            // Creates destDir itself (the target's parent) when it does not exist yet.
            target.getParentFile().mkdirs();
            // Deleting an existing target first means the rename does not depend on how the
            // platform handles overwriting.
            if (target.exists())
                target.delete();
            // renameTo does not copy data; a move across file systems can fail, and that failure
            // is returned as false.
            moved = file.renameTo(target);
        } else {
            moved = false;
        }
        return moved;
    }

    /**
     * Moves the contents of sourceDir into destDir, recursing into subdirectories with the
     * matching target path. Source directories are left in place, and results are ANDed as in
     * deleteHierarchy. A null or regular-file sourceDir, or a regular-file destDir, returns false.
     */
    public static boolean moveFiles(File sourceDir, File destDir) {
        boolean moved;
        if (sourceDir == null || sourceDir.isFile() || destDir.isFile())
            moved = false;
        else {
            File[] children = sourceDir.listFiles();
            moved = true;
            if (children != null) {
                for (File f : children) {
                    File target = new File(destDir.getAbsolutePath() + File.separator + f.getName());
                    if (f.isDirectory())
                        moved &= moveFiles(f, target);
                    else {
                        target.getParentFile().mkdirs();
                        if (target.exists())
                            target.delete();
                        moved &= f.renameTo(target);
                    }
                }

            }
        }
        return moved;
    }

    /**
     * Unlike moveFile, target is the full target path. The parent directories are created and an
     * existing target is deleted before renaming.
     */
    public static boolean renameFile(File file, File target) {
        boolean renamed;
        if (file == null || !file.isFile() || !file.exists()) {
            renamed = false;
        } else {
            // The target must have a parent component; for a bare relative name getParentFile
            // returns null and this line throws.
            target.getParentFile().mkdirs();
            if (target.exists())
                target.delete();
            renamed = file.renameTo(target);
        }
        return renamed;
    }

    /**
     * getDir creates the directory when needed and places it under the app's private data
     * directory with an "app_" prefix, so every path built on this one is private storage.
     */
    public static String getResourcesPath(Context context) {
        return getResourcesDir(context).getAbsolutePath();
    }

    /**
     * Temp directories are named temp_<name>, e.g. "Schedule" gives the getDir name
     * "temp_Schedule". Mode 0 is MODE_PRIVATE.
     */
    public static String getTempSchedulePath(Context context) {
        return getTempDir(context, "Schedule").getAbsolutePath();
    }

    public static String getTempImagesPath(Context context) {
        return getTempDir(context, "Images").getAbsolutePath();
    }

    public static String getImagesPath(Context context) {
        return getResourcesPath(context) + File.separator + "Images";
    }

    public static String getDesignPath(Context context) {
        return getResourcesPath(context) + File.separator + "Design";
    }

    /**
     * Uses the same getDir name as getTempMapDir, so both return the same directory.
     */
    public static String getTempMapPath(Context context) {
        return context.getDir("temp_map", 0).getAbsolutePath();
    }

    public static String getMapPath(Context context) {
        return getResourcesPath(context) + File.separator + "Maps";
    }

    public static String getMapPathToApply(Context context) {
        return getResourcesPath(context) + File.separator + "Maps" + File.separator + "waiting_for_merge";
    }

    public static String getPubResPath(Context context) {
        return getResourcesPath(context) + File.separator + "Pubs";
    }

    /**
     * The assets variants return paths relative to the APK assets root, whereas the Res variants
     * point into the private resources directory.
     */
    public static String getPubResAssetsPath() {
        return "Pubs";
    }

    public static String getPubXmlResPath(Context context) {
        return getResourcesPath(context) + File.separator + "Pubs" + File.separator + "pubs.xml";
    }

    public static String getPubXmlAssetsPath() {
        return "Pubs" + File.separator + "pubs.xml";
    }

    public static File getTempMapDir(Context context) {
        return context.getDir("temp_map", Context.MODE_PRIVATE);
    }

    public static File getResourcesDir(Context context) {
        return context.getDir("resources", Context.MODE_PRIVATE);
    }

    private static File getTempDir(Context context, String name) {
        return context.getDir(String.format(Locale.US, "temp_%s", name), 0);
    }

    /**
     * Joins segments onto base, skipping null segments after the first. A null base makes the
     * first segment the start, e.g. (/sdcard, "Android", "obb", "pkg") gives
     * /sdcard/Android/obb/pkg.
     */
    private static File buildPath(File base, String... segments) {
        File path = base;
        for (String segment : segments) {
          if (path == null) {
            path = new File(segment);
          } else if (segment != null) {
            path = new File(path, segment);
          }
        }
        return path;
    }
    
    public AppUtils(Context context)
    {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.action_bar_loader, null, false);
    }

    public AppUtils()
    {
    }
    
    /**
     * Passing -1 as the image resource hides the icon, leaving a text-only toast.
     */
    public static Toast showShortToast(Context context, String text, String bgName) {
		return showToast(context, text, -1, Toast.LENGTH_SHORT, bgName);
	}
    
    public static Toast showShortToast(Context context, String text, int imageRes, String bgName) {
        return showToast(context, text, imageRes, Toast.LENGTH_SHORT, bgName);
    }

    /**
     * Inflates the go_toast layout, colours its background and shows the toast at once; the toast
     * is returned so the caller can cancel it.
     */
    private static Toast showToast(Context context, String text, int imageRes, int duration, String bgName) {
		View view = LayoutInflater.from(context).inflate(R.layout.go_toast, null);
        Resources resources = context.getResources();
        // bgName is either a sentinel or a colour name: "ERROR_DEFAULT" gives red,
        // "DEFAULT_BACKGROUND" gives #555555, and any other value is resolved by name through
        // ColorResolver.
        if (!"ERROR_DEFAULT".equals(bgName)) {
			if (!"DEFAULT_BACKGROUND".equals(bgName)) {
                ColorResolver colorResolver = ColorResolver.getInstance(context);
                setBackground(view, createToastDrawable(context, colorResolver.getColor(bgName)));
            } else {
                setBackground(view, createToastDrawable(context, Color.parseColor("#555555")));
            }
        } else {
            setBackground(view, createToastDrawable(context, Color.RED));
        }	
        ImageView image = (ImageView)view.findViewById(R.id.image);
        // Any imageRes of 0 or below hides the icon with GONE so it takes no space; empty text
        // hides the text view the same way.
        if (imageRes > 0) {
            image.setImageResource(imageRes);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView textView = (TextView)view.findViewById(R.id.text);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        Toast toast = new Toast(context);
        // Anchors the toast to the bottom, lifted by the toast_y_offset dimension.
        toast.setGravity(Gravity.BOTTOM, 0, resources.getDimensionPixelOffset(R.dimen.toast_y_offset));
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
		return toast;
	}
    
    /**
     * A filled rectangle whose rounded corners use the button_radius_size dimension, so toasts
     * match the button corners.
     */
    private static Drawable createToastDrawable(Context context,  int backgroundColor) {
    	final GradientDrawable shape = new GradientDrawable();
		shape.setColor(backgroundColor);
		shape.setShape(GradientDrawable.RECTANGLE);
		
		float radius = context.getResources().getDimensionPixelSize(R.dimen.button_radius_size);
		shape.setCornerRadius(radius);
		
		return shape;
    }
    
    /**
     * Gives the field a transparent fill and a stroke border in the button_background_disabled
     * colour, plus themed text and hint colours. A null EditText is ignored.
     */
    public static void dressEditText(EditText editText) {
        if (editText != null) {
            Context context = editText.getContext();
            ColorResolver colorResolver = ColorResolver.getInstance(editText.getContext());
            int strokeColor = colorResolver.getColor("button_background_disabled");
            Drawable strokeDrawable = createStrokedGradientDrawable(context, strokeColor);
            setBackground(editText, strokeDrawable);
            editText.setTextColor(ColorResolver.getInstance(editText.getContext()).getColor("holo_theme"));
            editText.setHintTextColor(ColorResolver.getInstance(editText.getContext()).getColor("text_hint"));
        }
    }
    
    /**
     * The stroke width comes from the edit_text_size dimension in pixels; the fill stays
     * transparent so the parent shows through.
     */
    private static Drawable createStrokedGradientDrawable(Context context, int strokeColor) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setShape(GradientDrawable.RECTANGLE);
        
        final int size = context.getResources().getDimensionPixelSize(R.dimen.edit_text_size);
        shape.setStroke(size, strokeColor);
        
        return shape;
    }
    
    /**
     * Percent-decodes the URL, adds a scheme when needed, records it in Analytics and returns an
     * ACTION_VIEW intent. A malformed escape such as "%zz" makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public static Intent getUrlIntent(Context context, String url) {
        Intent intent = null;
        try {
 		   final String decodedUrl = URLDecoder.decode(url, "utf-8");
 		   String realUrl = null;
 		   if(!decodedUrl.startsWith("http://") && !decodedUrl.startsWith("https://")) {
 			   realUrl = "http://" + decodedUrl;
 		   } else realUrl = decodedUrl;
            
 		   // The URL is tracked before the intent is built, so it is recorded even if the caller
 		   // never starts the activity.
 		   Analytics.trackUrl(context, realUrl);
 		   intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
 	   } catch (final UnsupportedEncodingException ex) {
 		   Log.e("GOIntentHelper", "Bad Url", ex);
        }
        return intent;
    }
    
    /**
     * Mutates query by prepending the icon glyph and a space, then applies the icon font span over
     * the glyph only. For example, type 1 with "Room 3" gives "C Room 3". An empty query returns
     * null and stays unchanged.
     */
    public static SpannableString getSpannableStringWithIcon(Context context, int iconType, StringBuilder query) {
        SpannableString spannableString = null;
        if (query.length() != 0) {
            final String gc = getIconString(iconType);
            
            // The glyph is one character, so inserting the space at index 1 puts it right after
            // it, and the span range 0 to 1 covers just the glyph.
            query.insert(0, gc);
            query.insert(1, " ");
            spannableString = new SpannableString(query);
            spannableString.setSpan(getSpan(context), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannableString;
    }
    
    /**
     * Maps the icon type to the single-character glyph in the icon font: 1 gives "C", 2 gives "L",
     * and any other type gives null.
     */
    private static String getIconString(int iconType) {
        String gc = null;
        switch (iconType) {
            case 1:
                gc = "C";
                break;
            case 2:
                gc = "L";
                break;
        }
        
        return gc;
    }
    
    // Lazily creates the shared icon font span
    private static CustomTypefaceSpan getSpan(Context context) {
        if (sSpan == null) {
            sSpan = new CustomTypefaceSpan("GCIcons", getTypeface(context));
        }
        return sSpan;
    }
    
    /**
     * Only the Typeface is kept, not the context, so the first caller's context does not outlive
     * the call.
     */
    private static Typeface getTypeface(Context context) {
        if (sFont == null) {
            sFont = Typeface.createFromAsset(context.getAssets(), "GOIcons.otf");
        }
        return sFont;
    }

    /**
     * Returns true when any network reported by ConnectivityManager is in the CONNECTED state. A
     * missing manager or info array gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both mode flags return a constant true on every call.
     */
    public static boolean isProjectReleaseMode() {
        return true;
    }

    public static boolean isServerProductionMode() {
        return true;
    }

    public static boolean startActivitiesIfSupported(final Context context, final Intent[] intents) {
        return startActivitiesIfSupported(context, intents, null);
    }

    /**
     * Jelly Bean and later pass the options bundle along. Honeycomb up to Jelly Bean starts the
     * intents without it, so the bundle is dropped. Older platforms start nothing and return false
     * so the caller can fall back.
     */
    public static boolean startActivitiesIfSupported(final Context context, final Intent[] intents, final Bundle bundle) {
        boolean started = false;
        final int sdkVersionAsInt = Build.VERSION.SDK_INT;
        if (sdkVersionAsInt >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivities(context, intents, bundle);
            started = true;
        } else if (sdkVersionAsInt >= Build.VERSION_CODES.HONEYCOMB) {
            startActivities(context, intents);
            started = true;
        }
        return started;
    }

    private static void startActivities(final Context context, final Intent[] intents) {
        context.startActivities(intents);
    }

    private static void startActivities(final Context context, final Intent[] intents, final Bundle bundle) {
        context.startActivities(intents, bundle);
    }

    /**
     * KitKat and later return the platform array, which can list one directory per storage volume.
     * Older versions wrap a single directory: getObbDir on Honeycomb and later, otherwise
     * Android/obb/<package> built under external storage.
     */
    public static File[] getObbDirs(final Context context) {
        final int sdkVersionAsInt = Build.VERSION.SDK_INT;
        return sdkVersionAsInt >= Build.VERSION_CODES.KITKAT ? context.getObbDirs() : new File[]{
                sdkVersionAsInt >= Build.VERSION_CODES.HONEYCOMB ? getObbDir(context) : buildPath(
                        Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_OBB, context.getPackageName())};
    }

    /**
     * Same pattern as getObbDirs. FROYO is the cut-off for getExternalCacheDir, with
     * Android/data/<package>/cache as the hand-built path before it.
     */
    public static File[] getExternalCacheDirs(final Context context) {
        final int sdkVersionAsInt = Build.VERSION.SDK_INT;
        return sdkVersionAsInt >= Build.VERSION_CODES.KITKAT ? context.getExternalCacheDirs()
                : new File[]{
                        sdkVersionAsInt >= Build.VERSION_CODES.FROYO ? getExternalCacheDir(context) : buildPath(
                                Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, context.getPackageName(),
                                DIR_CACHE)};
    }

    /**
     * A null type is skipped by buildPath, so the fallback then ends at
     * Android/data/<package>/files.
     */
    public static File[] getExternalFilesDirs(final Context context, final String type) {
        final int sdkVersionAsInt = Build.VERSION.SDK_INT;
        return sdkVersionAsInt >= Build.VERSION_CODES.KITKAT ? context.getExternalFilesDirs(type) : new File[]{
                sdkVersionAsInt >= Build.VERSION_CODES.FROYO ? getExternalFilesDir(context, type) : buildPath(
                        Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, context.getPackageName(),
                        DIR_FILES, type)};
    }

    private static File getObbDir(final Context context) {
        return context.getObbDir();
    }

    private static File getExternalCacheDir(final Context context) {
        return context.getExternalCacheDir();
    }

    private static File getExternalFilesDir(final Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    /**
     * Lollipop and later resolve the drawable with the context's theme; older versions use the
     * deprecated Resources.getDrawable.
     */
    public static Drawable getDrawable(final Context context, final int drawableId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getDrawable(drawableId) : context
                .getResources().getDrawable(drawableId);
    }
    /**
     * Locks on the class so concurrent callers in this process do not both try to create the
     * directory. Returns the directory, or null after logging a warning when it cannot be created.
     */
    private static File createFilesDir(File file) {
        synchronized (AppUtils.class) {
            if (!file.exists()) {
                if (file.mkdirs()) {
                    return file;
                }
                // mkdirs returns false when another thread or process created the directory first,
                // so existence is checked again before reporting failure.
                if (file.exists()) {
                    return file;
                }
                Log.w(TAG, "Unable to create files subdir " + file.getPath());
                return null;
            }
            return file;
        }
    }

    /**
     * An instance method, so callers need an AppUtils object. Before Lollipop, it uses a no_backup
     * directory under the app's data directory and creates it on demand.
     */
    public File getNoBackupFilesDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getNoBackupFilesDir();
        }

        final ApplicationInfo appInfo = context.getApplicationInfo();
        return createFilesDir(new File(appInfo.dataDir, "no_backup"));
    }

    /**
     * Same fallback as getNoBackupFilesDir, with code_cache under the data directory; the result
     * may be null if it cannot be created.
     */
    public File getCodeCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getCodeCacheDir();
        }

        final ApplicationInfo appInfo = context.getApplicationInfo();
        return createFilesDir(new File(appInfo.dataDir, "code_cache"));
    }
}
