/*
 * Binds album rows from AlbumsFragment's cursor into large list cells that show a title, a
 * two-part subtitle and a remote image. newView builds each cell once and attaches an
 * AlbumCellTag. bindView reuses that tag's subtitle buffer for every row the cell later shows. The
 * fragment reference is kept only to reach an application context for string resources.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;

final class AlbumsAdapter extends CursorAdapter
{
	private AlbumsFragment fragment;
	
	/**
	 * Crée un CursorAdapter custom, utilisé pour lister les albums
	 * dans AlbumsFragment.
	 * 
	 * @param context
	 */
	public AlbumsAdapter(final AlbumsFragment fragment, final Context context)
	{
		// Starts with no cursor and no auto-requery; AlbumsFragment supplies and replaces the
		// cursor through swapCursor when its loader finishes.
		super(context, null, false);
		this.fragment = fragment;
	}
	
	@Override
	public final void bindView(final View itemView, final Context context,
		final Cursor cursor)
	{
		final ListCellView cell = (ListCellView) itemView;
		
		final AlbumCellTag tag = (AlbumCellTag) cell.getTag();
		
		cell.setTitle(cursor.getString(2));
		// Cleared first so that a recycled cell does not keep the previous row's text.
		tag.subtitle.setLength(0);
		tag.subtitle.append(cursor.getString(3));
		// The newline is added only after a non-empty column 3, so the photo count sits on its own
		// line, or stands alone when column 3 is empty.
		if (!TextUtils.isEmpty(tag.subtitle))
		{
			tag.subtitle.append("\n");
		}
		
		final int numPhotos = cursor.getInt(5);
		// The count is passed both as the plural quantity and as the format argument of quantity
		// string 20000.
		final String nb =
			StringResources.getInstance(
				this.fragment.getActivity().getApplicationContext()).getQuantityString(20000,
				numPhotos, new Object[] {numPhotos});
		
		tag.subtitle.append(nb);
		cell.setSubtitle(tag.subtitle);
		
		cell.getImageView().setUrl(cursor.getString(4));
	}
	
	@Override
	public final View newView(final Context context, final Cursor cursor,
		final ViewGroup parent)
	{
		final ListCellView cell = new ListCellView(context);
		
		cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.setSize(CellSize.Large);
		
		final AlbumCellTag tag = new AlbumCellTag();
		
		cell.setTag(tag);
		
		return cell;
	}
}
