package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.livewire.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Creates tutorial overlay views and keeps track
 * of the ones currently displayed.
 */
public final class NoteViewFactory implements Refreshable {

	/** the singleton instance */
	private static NoteViewFactory instance;

	// ivars
	private Map<NoteType, TutorialEntry> tutorialViews = new HashMap<NoteType, TutorialEntry>();
	/**
	 * The application context is kept so that the singleton does not hold on to an activity.
	 */
	private Context context;

	/**
	 * Constructor
	 */
	private NoteViewFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static NoteViewFactory getInstance(Context context) {
		if (instance == null)
			instance = new NoteViewFactory(context);
		return instance;
	}	

	public ViewGroup create(LayoutInflater inflater, NoteType style, View decorView, int orientation) {

		return create(inflater, style, decorView, orientation, false);
	}

	/**
	 * Create tutorial
	 *
	 * @note by default does not create it if the user 
	 *       has already validated it
	 *
	 * @param force if <i>true</i>, the tutorial is created even
	 *        if it has already been validated
	 *
	 * @return the tutorial view; if it has not been created,
	 *         the method returns <i>null</i>
	 */
	public ViewGroup create(final LayoutInflater inflater, final NoteType style, final View decorView, final int orientation, final boolean force) {

		FrameLayout tutorialView = null;

		SharedPreferences settings = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// The "seen" flag is stored per note type. Passing force skips the check.
		boolean show = force || (!settings.getBoolean(PreferenceKeys.getTutorialDisplayedKey(style), false));

		if (show) {

			// decorView is only checked when a view will be shown. A null is accepted when the
			// tutorial is skipped.
			if (decorView == null)
				throw new IllegalArgumentException("DecorView cannot be null");

			ViewGroup contentView = ViewUtils.findContentGroup(decorView, context);

			tutorialView = (FrameLayout)inflater.inflate(R.layout.go_tutorial, contentView, false);
			tutorialView.setBackgroundColor(ColorResolver.getInstance(context).getColor("tutorial_background"));

			ImageView btnClose = (ImageView)tutorialView.findViewById(R.id.tutorial_dismiss);
			btnClose.setImageDrawable(loadDismissIcon(context, "tutorial_dismiss_%d"));

			// In landscape the landscape note replaces the requested style.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				NoteType.LANDSCAPE.applyTo(context, tutorialView);
			else style.applyTo(context, tutorialView);

			// There is one entry per note type, and a second create replaces it and hides the
			// note it replaces. The seen flag is saved only when the note was neither forced nor
			// shown in landscape.
			TutorialEntry replaced = tutorialViews.put(style, new TutorialEntry(context, !force && orientation != Configuration.ORIENTATION_LANDSCAPE, style, tutorialView));
			if (replaced != null)
				replaced.getView().setVisibility(View.GONE);

			// The click listener reads this tag to know which entry to dismiss.
			tutorialView.setTag(style);
			tutorialView.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0);
			tutorialView.setOnClickListener(new DismissClickListener(this));
			contentView.addView(tutorialView);

			// show tutorial
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			tutorialView.setVisibility(View.VISIBLE);
			tutorialView.startAnimation(animation);
		}

		return tutorialView;
	}

	/**
	 * Load the dismiss icon (X mark style buttons)
	 * matching the display density
	 */
	static Drawable loadDismissIcon(Context context, String iconResource) {

		// iconResource must hold one %d, filled with the density. For example, density 2 gives
		// "tutorial_dismiss_2".
		return ImageLoader.getInstance(context).getDrawable(String.format(Locale.US, iconResource, DisplayInfo.getInstance(context).getDensity()));
	}

	/**
	 * Dismiss a note view
	 */
	public void dismiss(NoteType noteType) {

		// Removing the entry makes a second dismiss of the same type do nothing.
		TutorialEntry entry = tutorialViews.remove(noteType);

		if (entry != null) {
			entry.getView().setOnClickListener(null);
			// check if "tutorial seen" preference must be saved
			if (entry.isMarkOnDismiss()) {
				SharedPreferences settings = entry.getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
				settings.edit().putBoolean(PreferenceKeys.getTutorialDisplayedKey(entry.getNoteType()), true).commit();
			}

			Animation animation = AnimationUtils.loadAnimation(entry.getContext(), R.anim.fade_out);
			// The view is hidden but stays in its parent.
			entry.getView().setVisibility(View.GONE);
			entry.getView().startAnimation(animation);
		}
	}

	/**
	 * {@link Refreshable} implementation
	 */
	@Override
	public void refresh(Context context) {
	}
}
