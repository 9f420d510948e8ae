/*
 * Toggles placeholder text in the activity's description field. On focus, text equal to string 104
 * is cleared, and on focus loss an empty field gets that string back.
 */
package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.StringResources;

final class DescriptionFocusListener implements View.OnFocusChangeListener {
	private EditMarkerActivity activity;
	private StringResources translator;

	DescriptionFocusListener(final EditMarkerActivity activity, final StringResources translator) {
		this.activity = activity;
		this.translator = translator;
	}

	@Override
	public final void onFocusChange(final View view, final boolean hasFocus) {
		if (hasFocus) {
			if (translator.getString(104)
					.equals(activity.descriptionField.getText()
							.toString())) {
				activity.descriptionField.setText("");
			}

		} else if (activity.descriptionField.getText().toString().length() == 0) {
			activity.descriptionField.setText(translator.getString(104));
		}
	}

}
