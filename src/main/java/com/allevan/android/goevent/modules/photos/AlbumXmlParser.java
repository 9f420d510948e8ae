/*
 * Parses an XML list of albums and bulk-inserts one row per album element into the albums
 * provider. The document is read fully into a DOM, and then each element's attributes are mapped
 * to columns. Booleans and the photo count are converted through AppUtils helpers. Elements whose
 * id attribute is empty are dropped. The element's position becomes sort_order, which
 * AlbumsFragment's loader orders by.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.allevan.android.goevent.gcframework.util.ParserException;
import com.allevan.android.goevent.gcframework.util.StreamParser;
import com.allevan.android.goevent.goframework.provider.AlbumsContentProvider;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Récupère l'XML et le push dans la base de données.
 */
public final class AlbumXmlParser extends StreamParser
{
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
			// Every parsing failure, including I/O, is wrapped in a ParserException with the
			// original message, and nothing is inserted.
			throw new ParserException(e.getMessage());
		}
		
		final List<ContentValues> contentValues =
			new LinkedList<ContentValues>();
		final NodeList albums = doc.getElementsByTagName("album");
		
		final int len = albums.getLength();
		for (int i = 0; i < len; ++i)
		{
			final NamedNodeMap albumMap = albums.item(i).getAttributes();
			
			final ContentValues values = new ContentValues();
			
			final String id = AppUtils.getAttrValue(albumMap, "id");
			// Skipped elements still use up an index. With three albums where the second has an
			// empty id, the kept rows get sort_order 0 and 2, so their relative order survives but
			// the numbers have gaps.
			if (id.equals(""))
			{
				continue;
			}
			
			values.put("goevent_id", id);
			values.put("title",
				AppUtils.getAttrValue(albumMap, "title"));
			values.put("subtitle",
				AppUtils.getAttrValue(albumMap, "subtitle"));
			values.put("image_url",
				AppUtils.getAttrValue(albumMap, "image"));
			values.put("can_upload",
				AppUtils.getAttrBoolValue(albumMap, "canUpload"));
			values.put("can_comment",
				AppUtils.getAttrBoolValue(albumMap, "canComment"));
			values.put("nb_photos",
				AppUtils.getAttrIntValue(albumMap, "nbPhotos"));
			
			values.put("sort_order", i);
			contentValues.add(values);
		}
		
		// Returns the number of rows the provider reports as inserted, which can be lower than the
		// number of album elements.
		final int numInserted = cr.bulkInsert(AlbumsContentProvider.ALBUM_CONTENT_URI,
			contentValues.toArray(new ContentValues[] {}));
		
		return numInserted;
	}
}
