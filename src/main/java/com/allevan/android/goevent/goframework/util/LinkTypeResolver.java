/*
 * Sorts a URL string into a LinkType by its host, then its path, then its scheme, checked in that
 * order so the first match wins. Unparseable parts count as empty strings, so the result is never
 * null.
 */
package com.allevan.android.goevent.goframework.util;

import android.net.Uri;

import java.util.Locale;

/**
 * Tells which kind of stream a URL is; never null.
 */
public class LinkTypeResolver {

	public LinkType classifyLink(String url) {
		if (url == null)
			return LinkType.LINK_TYPE_OTHER;
		Uri uri = Uri.parse(url);
		// Lower-casing with a fixed locale keeps the comparisons below independent of the device
		// language.
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
		String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
		String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
		// The host must be the domain itself or end with a dot before it; a host that merely ends
		// with the same letters without the dot does not match.
		if (host.equals("soundcloud.com") || host.endsWith(".soundcloud.com"))
			return LinkType.LINK_TYPE_SOUNDCLOUD;
		if (host.equals("deezer.com") || host.endsWith(".deezer.com"))
			return LinkType.LINK_TYPE_DEEZER;
		// A path ending in ".pls" counts here even on another host. This check precedes the scheme
		// test because these URLs are usually http too.
		if (host.contains("shoutcast") || path.endsWith(".pls"))
			return LinkType.LINK_TYPE_SHOUTCAST;
		if (scheme.equals("http") || scheme.equals("https"))
			return LinkType.LINK_TYPE_HTTP;
		return LinkType.LINK_TYPE_OTHER;
	}
}
