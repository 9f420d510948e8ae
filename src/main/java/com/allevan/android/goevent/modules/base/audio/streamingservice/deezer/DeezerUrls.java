package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.net.Uri;

import java.util.List;

/**
 * Deezer's URLs.
 */
public final class DeezerUrls {

    private DeezerUrls() {
    }

    /**
     * Whether a URL is a Deezer live stream (a path with a "live" segment), not a playlist
     */
    public static boolean isLiveUrl(String url) {
        if (url == null)
            return false;
        Uri uri = Uri.parse(url);
        List<String> segments = uri.getPathSegments();
        return uri.getHost() != null && uri.getHost().endsWith("deezer.com") && segments.contains("live");
    }
}
