/*
 * Builds the music recommender intro screen and drives it through two stages. The first Go click,
 * handled by SelectSourcesClickListener, shows a bubble with the Favorites and Facebook checkboxes
 * and moves the button to goClickListener. A tap on the root view, handled by
 * BubbleDismissClickListener, reverses this. A Go click in the second stage records the chosen
 * sources, then either opens the results or, when Facebook is checked, signs in through
 * FacebookSession with this fragment as listener. openResults passes both checkbox states to
 * MusicRecommenderLoadingFragment. The helper listeners read and change the package-private views
 * directly, so those views must be set up before any click can arrive.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.Session;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.facebook.FacebookSession;
import com.allevan.android.goevent.goframework.facebook.FacebookSessionListener;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import java.util.ArrayList;
import java.util.List;

public class MusicRecommenderIntroFragment extends BaseFragment implements FacebookSessionListener {

	/**
	 * The Go button, the two checkboxes and the bubble are package-private so that the listener
	 * classes in this package can use them. They are null until onCreateView has run.
	 */
	Button goButton;
	CheckBox favoritesCheckBox;
	CheckBox facebookCheckBox;
	View bubbleView;

	@Override
	public final String getMetricsViewName() {
		return "/musicrecommender/welcome";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The retained instance keeps its listener fields and view references across a
		// configuration change of the activity.
		this.setRetainInstance(true);

		SharedPreferences prefs = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);

		// Flags the intro as seen as soon as its view is built. commit writes synchronously, so
		// the flag is stored before the screen finishes setting up.
		prefs.edit().putBoolean(PreferenceKeys.getIntroSeenKey(), true).commit();

		StringResources stringResources = StringResources.getInstance(this.getActivity().getApplicationContext());

		View view = inflater.inflate(R.layout.music_recommender_intro, container, false);

		TextView bodyTv = (TextView) view.findViewById(R.id.title);

		bodyTv.setText(stringResources.getString(104400));
		bodyTv.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("list_cell_title"));

		bodyTv = (TextView) view.findViewById(R.id.body);

		bodyTv.setText(stringResources.getString(104401));
		bodyTv.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("list_cell_text"));

		bodyTv = (TextView) view.findViewById(R.id.bubble_title);

		bodyTv.setText(stringResources.getString(104403));
		bodyTv.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("black"));

		goButton = (Button) view.findViewById(R.id.btn_mr);
		goButton.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getButtonTextColor());
		AppUtils.setBackground(goButton, ColorResolver.getInstance(this.getActivity().getApplicationContext()).getButtonBackground());
		goButton.setText(stringResources.getString(104406));
		goButton.setOnClickListener(selectSourcesListener);

		favoritesCheckBox = (CheckBox) view.findViewById(R.id.check_favorites);
		favoritesCheckBox.setButtonDrawable(this.getActivity().getApplicationContext().getResources().getDrawable(R.drawable.music_recommender_check));
		favoritesCheckBox.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("black"));
		favoritesCheckBox.setText(stringResources.getString(104404));
		// Favorites starts checked only if at least one favorite exists. With zero favorites it
		// starts unchecked and, through the next line, disabled, so it can never be selected.
		favoritesCheckBox.setChecked(FavoritesManager.getInstance(this.getActivity().getApplicationContext()).getFavorites().size() > 0);
		favoritesCheckBox.setEnabled(favoritesCheckBox.isChecked());
		favoritesCheckBox.setOnCheckedChangeListener(sourceCheckedListener);

		facebookCheckBox = (CheckBox) view.findViewById(R.id.check_facebook);
		facebookCheckBox.setButtonDrawable(this.getActivity().getApplicationContext().getResources().getDrawable(R.drawable.music_recommender_check));
		facebookCheckBox.setTextColor(ColorResolver.getInstance(this.getActivity().getApplicationContext()).getColor("black"));
		facebookCheckBox.setText(stringResources.getString(104405));
		// Facebook starts checked, so at least one source is selected when the bubble first opens
		// and Go starts enabled.
		facebookCheckBox.setChecked(true);
		facebookCheckBox.setOnCheckedChangeListener(sourceCheckedListener);

		bubbleView = view.findViewById(R.id.bubble_select_mode);

		AppUtils.setBackground(bubbleView, ImageLoader.getInstance(this.getActivity().getApplicationContext()).getDrawable("musicrecommender_bubble_down_android"));

		// A tap anywhere on the root view can close the bubble. The click sound is turned off for
		// these background taps.
		view.setOnClickListener(bubbleDismissListener);
		view.setSoundEffectsEnabled(false);

		return view;
	}

	/**
	 * The listeners are created in field initializers, which run when the fragment is constructed.
	 * They therefore already exist when onCreateView and the listener classes use them.
	 */
	View.OnClickListener selectSourcesListener = new SelectSourcesClickListener(this);

	private View.OnClickListener bubbleDismissListener = new BubbleDismissClickListener(this);

	private CompoundButton.OnCheckedChangeListener sourceCheckedListener = new SourceCheckedListener(this);

	View.OnClickListener goClickListener = new GoButtonClickListener(this);

	/**
	 * Sends one analytics event listing the checked sources, joined with commas. Both checked
	 * gives "facebook,favorite"; only Favorites gives "favorite"; none gives an empty string.
	 */
	protected final void trackSelectedSources() {

		List<String> tags = new ArrayList<String>();

		if (facebookCheckBox.isChecked()) {
			tags.add("facebook");
		}

		if (favoritesCheckBox.isChecked()) {
			tags.add("favorite");
		}

		Analytics.getInstance(this.getActivity().getApplicationContext()).trackEvent("feature_musicrecommender", "go_button", TextUtils.join(",", tags));
	}

	/**
	 * FacebookSession calls this after the login started by GoButtonClickListener. The listener is
	 * removed first, so later session events do not trigger this again.
	 */
	@Override
	public final void onSessionReady(final Context context, final Bundle extras) {

		FacebookSession fbSession = FacebookSession.getInstance();

		fbSession.removeListener(this);

		Session session = Session.getActiveSession();

		// An already open active session goes straight to the results. Otherwise a session is
		// requested, and any error is reported by LoginSessionCallback.
		if (session != null
				&& session.isOpened()) {

			openResults();
		} else {

			fbSession.requestSession(getActivity(), new LoginSessionCallback(this, fbSession));
		}
	}

	@Override
	public final void onSessionError(final Context context) {

		// The listener is removed here as well, so any outcome ends this fragment's registration.
		FacebookSession.getInstance().removeListener(this);

		showErrorToast(context);
	}

	@Override
	public final void onLoginRequested() {

		// Session events can arrive after the fragment has left its activity, and then no session
		// can be requested.
		if (getActivity() == null) {
			return;
		}

		FacebookSession fbSession = FacebookSession.getInstance();

		fbSession.requestSession(getActivity(), new LogoutSessionCallback(this, fbSession));
	}

	/**
	 * Static so that the session callbacks can show it with only a Context. String 50707 is
	 * formatted with string 132 as its one argument.
	 */
	static void showErrorToast(final Context context) {

		String serverInfoString = StringResources.getInstance(context).getFormattedString(50707, new Object[]{StringResources.getInstance(context).getString(132)});
		AppUtils.showShortToast(context, serverInfoString, "ERROR_DEFAULT");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes the result of the login activity to the active Facebook session so the login can
		// finish. It relies on an active session existing whenever a result arrives.
		Session session = Session.getActiveSession();

		session.onActivityResult(getActivity(), requestCode, resultCode, data);
	}

	final void openResults() {

		// Returns early when the fragment is detached, because the switch to the next screen needs
		// the host activity.
		if (getActivity() == null) {
			return;
		}

		final Bundle extras = new Bundle();

		// These two flags are the only state passed to the loading fragment. They tell it which
		// sources to use.
		extras.putBoolean("com.allevan.android.goevent.extra.USE_FAVORITES", favoritesCheckBox.isChecked());
		extras.putBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK", facebookCheckBox.isChecked());

		// The host activity is one of two types. isInOneFragmentActivity picks which cast and
		// replaceFragment call to use.
		if (isInOneFragmentActivity()) {
			((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderLoadingFragment.class, extras);
		} else {
			((GOMainMobileActivity) getActivity()).replaceFragment(MusicRecommenderLoadingFragment.class, extras);
		}


	}
}
