/*
 * Renders MapListItem rows as large ListCellView cells, each with the item title, an image chosen
 * by the item's ContentType, and a section header only where the section differs from the row
 * above. This relies on the backing list keeping the items of one section next to each other.
 */
package com.allevan.android.goevent.modules.base.maplist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;

import java.io.IOException;
import java.util.List;

/**
 * A {@link BaseAdapter} for the maps list.
 * 
 */
final class MapListAdapter extends ArrayAdapter<MapListItem> {

	/**
	 * Resource id 0 is passed because getView builds every row itself instead of inflating a
	 * layout.
	 */
	public MapListAdapter(Context context, List<MapListItem> items) {
		super(context, 0, items);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Context context = this.getContext();
		// The cast assumes every recycled row was created by this method, so each convertView is a
		// ListCellView.
		ListCellView view = (ListCellView) convertView;
		if (view == null) {
			view = new ListCellView(context);
			view.setSize(CellSize.Large);
		}

		MapListItem item = this.getItem(position);

		// Example: sections [A, A, B] give headers at positions 0 and 2. Passing null clears a
		// header left on a recycled cell.
		boolean setSection = (position == 0);
		if (!setSection) {
			MapListItem previousItem = this.getItem(position - 1);
			setSection = (!item.section.equals(previousItem.section));
		}
		view.setSection((setSection) ? item.section : null);

		view.setTitle(item.title);

		ImageView imageView = view.getImageView();
		switch (item.type) {
			case G:
				imageView.setImageDrawable(ImageLoader.getInstance(context).getDrawable(
						"maps_googlemap_default"));
				break;
			case M:
				try {
					imageView.setImageBitmap(
							BitmapFactory.decodeStream(
									MapDataManager.getInstance(context).getMapImageStream(context, item.id)));
				} catch (IOException e) {
					// A failed image stream clears the image, so a recycled cell does not keep the
					// previous row's picture.
					imageView.setImageBitmap(null);
				}
				break;
			default:
				break;
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return view;
	}
}
