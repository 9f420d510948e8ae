package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.livewire.R;

/**
 * The tutorial notes, each shown as a density-specific image.
 */
public enum NoteType {
	MAP_NOTE("tutorial_map_%d"),
	LANDSCAPE("tutorial_landscape_%d");

	private final String imageName;

	NoteType(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Fill the tutorial overlay with this note's image
	 */
	public void applyTo(Context context, FrameLayout tutorialView) {
		ImageView image = (ImageView) tutorialView.findViewById(R.id.tutorial_image);
		image.setImageDrawable(NoteViewFactory.loadDismissIcon(context, imageName));
	}
}
