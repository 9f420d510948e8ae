/*
 * Reads an XML document of photos for one album and bulk-inserts one row per photo element through
 * the content resolver. The whole stream is parsed into a DOM first, so a malformed document fails
 * before anything is written. Each element's attributes are copied as strings and tagged with the
 * album id given to the constructor. Each row is also numbered by its position in the document, so
 * readers can sort on sort_order.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.allevan.android.goevent.gcframework.util.ParserException;
import com.allevan.android.goevent.gcframework.util.StreamParser;
import com.allevan.android.goevent.goframework.provider.PhotosContentProvider;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Récupère l'XML des photos d'un album et le push dans la base de données.
 */
public final class AlbumPhotosXmlParser extends StreamParser
{
	/**
	 * Fixed at construction and stamped on every row, and also used to build the insert URI, so
	 * one instance serves one album.
	 */
	private int albumId;
	
	public AlbumPhotosXmlParser(final int albumId)
	{
		this.albumId = albumId;
	}
	
	@Override
	public final int parse(final InputStream inputStream,
		final ContentResolver cr) throws ParserException
	{
		Document doc = null;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(inputStream);
		}
		catch (final Exception e)
		{
			// Any parser or I/O failure is rethrown as a ParserException that carries only the
			// message, and no rows are inserted in that case.
			throw new ParserException(e.getMessage());
		}
		
		final List<ContentValues> contentValues =
			new LinkedList<ContentValues>();
		// getElementsByTagName matches photo elements at any depth, in document order.
		final NodeList photos = doc.getElementsByTagName("photo");
		
		final int len = photos.getLength();
		for (int i = 0; i < len; ++i)
		{
			final NamedNodeMap photoMap = photos.item(i).getAttributes();
			
			final ContentValues values = new ContentValues();
			values.put("goevent_id",
				AppUtils.getAttrValue(photoMap, "id"));
			values.put("title",
				AppUtils.getAttrValue(photoMap, "title"));
			values.put("author",
				AppUtils.getAttrValue(photoMap, "copyright"));
			values.put("image_url",
				AppUtils.getAttrValue(photoMap, "photoURL"));
			values.put("thumbnail_url",
				AppUtils.getAttrValue(photoMap, "thumbnailURL"));
			values.put("datetime",
				AppUtils.getAttrValue(photoMap, "datetime"));
			values.put("album_id", this.albumId);
			
			// Stores the element's position in the document, not its id: the third photo element
			// gets 2, and PhotoPagerFragment's loader sorts on this value.
			values.put("sort_order", i);
			contentValues.add(values);
		}
		
		// Returns the count the provider reports for the bulk insert; a document with no photo
		// elements still makes the call, with an empty array.
		final int numInserted = cr.bulkInsert(
			PhotosContentProvider.getOnePhotoContentUri(this.albumId),
			contentValues.toArray(new ContentValues[] {}));
		
		return numInserted;
	}
}
