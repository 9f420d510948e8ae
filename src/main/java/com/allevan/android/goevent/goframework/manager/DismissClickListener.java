/*
 * Dismisses the note whose NoteType is stored as the clicked view's tag, through the owning
 * NoteViewFactory.
 */
package com.allevan.android.goevent.goframework.manager;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	private NoteViewFactory factory;

	DismissClickListener(NoteViewFactory factory) {
		this.factory = factory;
	}

	@Override
	public void onClick(View view) {

		NoteType tag = (NoteType)view.getTag();
		// A view without a tag is ignored.
		if (tag != null)
			factory.dismiss(tag);
	}
}
