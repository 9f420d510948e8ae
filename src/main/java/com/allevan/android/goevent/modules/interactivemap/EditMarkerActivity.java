/*
 * Edits one map marker's title and description, which come from the launching intent, and hands
 * the outcome back to the caller as an activity result. onCreate builds the form, attaching focus
 * listeners that manage placeholder text and a click listener to each of the three buttons.
 * Closing goes through finish(), which reads resultCode to choose between returning the edited
 * text, a delete code or a cancel. That code is set by finishWithCode or left at its default, and
 * each result carries the marker id.
 */
package com.allevan.android.goevent.modules.interactivemap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.util.Locale;

public class EditMarkerActivity extends GOFragmentActivity {

	EditText titleField;
	EditText descriptionField;
	// 1 = save, 2 = delete, anything else = cancel
	private int resultCode = 1;
	private long markerId;
	private View.OnClickListener cancelListener = new CancelClickListener(this);
	private View.OnClickListener validateListener = new ValidateClickListener(this);
	private View.OnClickListener deleteListener = new DeleteClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("com.allevan.android.goevent.extra.MARKER_TITLE");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// A missing id reads as -1. finishWithCode(0) then takes the cancel branch in finish,
		// which does not touch the fields still unset at this point, and onCreate goes on building
		// the layout afterwards.
		markerId = getIntent().getLongExtra("com.allevan.android.goevent.extra.MARKER_ID", -1);
		if (markerId < 0) {
			finishWithCode(0);
		}
		final StringResources translator = StringResources.getInstance(this);
		setContentView(R.layout.interactivemap_edit_marker);
		TextView label = (TextView) findViewById(R.id.title_label);
		label.setText(translator.getString(103));
		label.setTextColor(ColorResolver.getInstance(this)
				.getColor("list_cell_title"));
		titleField = (EditText) findViewById(R.id.title);
		AppUtils.dressEditText(titleField);
		titleField.setHint(translator.getString(103));
		// A null title leaves the field empty; TitleFocusListener fills in the placeholder only
		// after the field has gained and then lost focus.
		titleField.setText(title);
		titleField.setOnFocusChangeListener(new TitleFocusListener(this, translator));
		label = (TextView) findViewById(R.id.description_label);
		label.setText(translator.getString(104));
		label.setTextColor(ColorResolver.getInstance(this)
				.getColor("list_cell_text"));
		descriptionField = (EditText) findViewById(R.id.description);
		AppUtils.dressEditText(descriptionField);
		descriptionField.setHint(translator.getString(104));
		descriptionField.setText(getIntent().getStringExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION"));
		descriptionField.setOnFocusChangeListener(new DescriptionFocusListener(this, translator));
		(findViewById(R.id.toolbar)).setBackgroundColor(ColorResolver.getInstance(this)
				.getColor("toolbar_background"));
		Button b = (Button) findViewById(R.id.btn_validate);
		b.setTextColor(ColorResolver.getInstance(this).getButtonTextColor());
		AppUtils.setBackground(b,
				ColorResolver.getInstance(this).getButtonBackground());
		b.setText(translator.getString(100));
		b.setOnClickListener(validateListener);
		b = (Button) findViewById(R.id.btn_cancel);
		b.setTextColor(ColorResolver.getInstance(this).getButtonTextColor());
		AppUtils.setBackground(b,
				ColorResolver.getInstance(this).getButtonBackground());
		b.setText(translator.getString(101));
		b.setOnClickListener(cancelListener);
		b = (Button) findViewById(R.id.btn_delete);
		b.setTextColor(ColorResolver.getInstance(this).getButtonTextColor());
		AppUtils.setBackground(b,
				ColorResolver.getInstance(this).getButtonBackground());
		b.setText(translator.getString(102));
		b.setOnClickListener(deleteListener);
	}

	/**
	 * The code must be stored before finish() runs, because finish() reads it to pick the result.
	 */
	final void finishWithCode(final int resultCode) {
		this.resultCode = resultCode;
		finish();
	}

	/**
	 * With resultCode still at its default of 1, finishing returns the edits as a save.
	 */
	@Override
	public void finish() {
		final Intent data = new Intent();
		data.putExtra("com.allevan.android.goevent.extra.MARKER_ID", markerId);
		switch (resultCode){
			case 1:
				String title = titleField.getText().toString();
				if (TextUtils.isEmpty(title)) {
					// An empty title is replaced with string 102703, the same text
					// TitleFocusListener uses as its placeholder. As a result, a field left
					// showing the placeholder and a field emptied by the user return the same
					// title.
					title = StringResources.getInstance(this).getString(102703);
				}
				data.putExtra("com.allevan.android.goevent.extra.MARKER_TITLE", title);
				// The description is sent exactly as shown, so a field left holding the
				// placeholder string 104 returns that text.
				data.putExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION", descriptionField.getText().toString());
				setResult(Activity.RESULT_OK, data);
				break;
			case 2:
				// -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller must test
				// for it explicitly to detect a delete.
				setResult(-2, data);
				break;
			default:
				setResult(Activity.RESULT_CANCELED, data);
				break;
		}
		super.finish();
	}

	@Override
	public String getMetricsViewName() {
		// For example, MAP_ID 7 gives "/map/interactive/7/marker", and Locale.US keeps the digits
		// ASCII. Without the extra, the screen reports "NO_ANALYTICS".
		if (getIntent() != null && getIntent().hasExtra("com.allevan.android.goevent.extra.MAP_ID")) {
			return String.format(Locale.US, "/map/interactive/%d/marker", getIntent().getIntExtra("com.allevan.android.goevent.extra.MAP_ID", -1));
		}
		return "NO_ANALYTICS";
	}
}
