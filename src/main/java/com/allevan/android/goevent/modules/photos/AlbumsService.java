/*
 * Fetches one XML document from the server and hands its stream, with the content resolver, to a
 * parser chosen by the intent. Without an ALBUM_ID extra it fetches the album list; with one it
 * fetches that album's photos, addressed by the album's goevent_id. An optional ResultReceiver
 * from the intent gets code 48879 before the request. It then gets 51966 after a successful parse,
 * or 57005 with the exception text if the request or the parse fails.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.util.StreamParser;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Synchronise la liste des albums depuis le serveur ; avec l'id d'un album
 * (extra ALBUM_ID), synchronise les photos de cet album.
 */
public class AlbumsService extends GCSyncService
{
	private static final String TAG = AlbumsService.class.getSimpleName();
	
	/** XML de la liste des albums */
	static final String ALBUMS_URL = ServerUrls.ROOT_URL + "albums.xml";
	/** XML des photos d'un album, par son goevent_id */
	static final String ALBUM_PHOTOS_URL = ServerUrls.ROOT_URL + "albums/%s.xml";
	
	public AlbumsService()
	{
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// The receiver is optional; every send below is guarded, so the sync still runs when the
		// caller passes none.
		final ResultReceiver statusReceiver = intent.getParcelableExtra(
			"com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
		if (statusReceiver != null)
		{
			statusReceiver.send(48879, Bundle.EMPTY);
		}
		
		// -1 is the default when the extra is absent, and it selects the album list branch.
		final int albumId =
			intent.getIntExtra("com.allevan.android.goevent.extra.ALBUM_ID", -1);
		final String url;
		final StreamParser parser;
		if (albumId == -1)
		{
			url = ALBUMS_URL;
			parser = new AlbumXmlParser();
		}
		else
		{
			// The goevent_id is URI-encoded before it goes into the path, so an id "a b" is
			// requested as ".../albums/a%20b.xml".
			url = String.format(ALBUM_PHOTOS_URL, Uri.encode(intent.getStringExtra(
				"com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID")));
			parser = new AlbumPhotosXmlParser(albumId);
		}
		
		try
		{
			final HttpResponse response = getHttpClient().execute(new HttpGet(url));
			final int code = response.getStatusLine().getStatusCode();
			// Any status other than 200 becomes an exception, so it takes the same reporting path
			// as network and parse failures.
			if (code != 200)
			{
				throw new IllegalStateException("Http error " + code);
			}
			parser.parse(response.getEntity().getContent(), getContentResolver());
			
			if (statusReceiver != null)
			{
				statusReceiver.send(51966, Bundle.EMPTY);
			}
		}
		catch (final Exception e)
		{
			// Both branches assign url before the try, so the log always names the address that
			// failed.
			Log.e(TAG, "An error occured while retrieving " + url, e);
			if (statusReceiver != null)
			{
				final Bundle errorBundle = new Bundle();
				errorBundle.putString(
					"com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION",
					e.toString());
				statusReceiver.send(57005, errorBundle);
			}
		}
	}
}
