/*
 * Toggles placeholder text in the activity's title field. On focus, text equal to string 102703 is
 * cleared, and on focus loss an empty field gets that string back.
 */
package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.StringResources;

final class TitleFocusListener implements View.OnFocusChangeListener {

	private EditMarkerActivity activity;
	private StringResources translator;

	TitleFocusListener(final EditMarkerActivity activity, final StringResources translator) {
		this.activity = activity;
		this.translator = translator;
	}


	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (translator.getString(102703)
					.equals(activity.titleField.getText().toString())) {
				activity.titleField.setText("");
			}

		} else if (activity.titleField.getText().toString().length() == 0) {
			activity.titleField.setText(translator.getString(102703));
		}
	}

}
