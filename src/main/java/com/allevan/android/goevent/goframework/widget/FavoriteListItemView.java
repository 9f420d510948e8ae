package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.livewire.R;

/**
 * A list cell with a star that shows and toggles whether the row's object is a favorite.
 */
public class FavoriteListItemView extends ListCellView implements View.OnClickListener {

	private final FavoriteToggleListener listener;
	private final ImageView starView;
	private int objectId;
	private int objectType;

	public FavoriteListItemView(Context context, FavoriteToggleListener listener) {
		super(context);
		this.listener = listener;
		starView = new ImageView(context);
		starView.setId(R.id.favorite_star);
		starView.setImageResource(R.drawable.favorite_star);
		// the row itself stays clickable
		starView.setFocusable(false);
		starView.setOnClickListener(this);
		row.addView(starView);
	}

	/**
	 * Show the favorite state of the object (type 0 event, 2 artist...)
	 */
	public void bind(String title, int id, int type) {
		objectId = id;
		objectType = type;
		starView.setSelected(FavoritesManager.getInstance(getContext()).isFavorite(type, id));
	}

	@Override
	public void onClick(View view) {
		boolean favorite = FavoritesManager.getInstance(getContext()).toggle(objectType, objectId);
		starView.setSelected(favorite);
		if (favorite && listener != null)
			listener.onFavoriteToggled();
	}
}
