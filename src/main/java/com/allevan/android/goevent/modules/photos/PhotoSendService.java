package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.provider.AlbumsContentProvider;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;

/**
 * Envoie une photo au serveur avec son titre, son copyright et l'album qui
 * la reçoit.
 */
public class PhotoSendService extends GCSyncService
{
	private static final String TAG = PhotoSendService.class.getSimpleName();
	
	/** Reçoit un formulaire multipart : album_id, title, copyright et photo */
	static final String UPLOAD_URL = ServerUrls.ROOT_URL + "photos/upload";
	
	public PhotoSendService()
	{
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final int albumId =
			intent.getIntExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1);
		
		// Le serveur connaît l'album par son goevent_id.
		String albumGoeventId = null;
		final Cursor c = getContentResolver().query(
			AlbumsContentProvider.ALBUM_CONTENT_URI, new String[] {"goevent_id"},
			"_id=?", new String[] {Integer.toString(albumId)}, null);
		// A null cursor or an empty result leaves albumGoeventId null, and that value is still
		// sent as album_id.
		if (c != null)
		{
			if (c.moveToFirst())
			{
				albumGoeventId = c.getString(0);
			}
			// The cursor is closed right after the single value is read, before the network work
			// starts.
			c.close();
		}
		
		final ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		final File photo = new File(intent.getStringExtra(
			"com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH"));
		try
		{
			final HttpPost post = new HttpPost(UPLOAD_URL);
			// The part names match the form that UPLOAD_URL's comment describes. The photo is
			// always labelled image/jpeg and sent under its own file name, whatever its extension.
			post.setEntity(MultipartEntityBuilder.create()
				.addTextBody("album_id", albumGoeventId, text)
				.addTextBody("title", intent.getStringExtra(
					"com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE"), text)
				.addTextBody("copyright", intent.getStringExtra(
					"com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT"), text)
				.addBinaryBody("photo", photo, ContentType.create("image/jpeg"),
					photo.getName())
				.build());
			final HttpResponse response = getHttpClient().execute(post);
			// A non-200 answer is only logged with the full status line; the file is not sent
			// again.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				Log.e(TAG, "Photo upload refused: " + response.getStatusLine());
			}
		}
		catch (final Exception e)
		{
			Log.e(TAG, "Photo upload failed", e);
		}
	}
}
