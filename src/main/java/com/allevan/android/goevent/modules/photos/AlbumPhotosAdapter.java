/*
 * Fills album photo rows from a cursor into small ListCellView cells with centre-cropped
 * thumbnails. The cursor arrives later, through swapCursor in the fragment's loader callbacks.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;

/**
 * Liste les photos d'un album : miniature, titre et auteur.
 */
final class AlbumPhotosAdapter extends CursorAdapter
{
	AlbumPhotosAdapter(final Context context)
	{
		// The adapter starts with no cursor, and flags 0 turn off both auto-requery and the
		// content observer.
		super(context, null, 0);
	}
	
	@Override
	public final void bindView(final View itemView, final Context context,
		final Cursor cursor)
	{
		// The cast holds because newView always creates a ListCellView.
		final ListCellView cell = (ListCellView) itemView;
		// Columns are read by position (4 title, 6 subtitle, 2 image URL), so reordering the query
		// projection changes what each row shows.
		cell.setTitle(cursor.getString(4));
		cell.setSubtitle(cursor.getString(6));
		cell.getImageView().setUrl(cursor.getString(2));
	}
	
	@Override
	public final View newView(final Context context, final Cursor cursor,
		final ViewGroup parent)
	{
		final ListCellView cell = new ListCellView(context);
		cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.setSize(CellSize.Small);
		return cell;
	}
}
