/*
 * Holds one displayed note for NoteViewFactory: its view, note type and context, and whether
 * dismissing it should save the seen flag.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.view.View;

final class TutorialEntry {

	private Context context;
	/**
	 * NoteViewFactory sets this only when the note was neither forced nor shown in landscape.
	 */
	private boolean markOnDismiss;
	private NoteType noteType;
	private View view;

	public TutorialEntry(Context context, boolean markOnDismiss, NoteType noteType, View view) {
		this.context = context;
		this.markOnDismiss = markOnDismiss;
		this.noteType = noteType;
		this.view = view;
	}

	public Context getContext() { return context; }
	public NoteType getNoteType() { return noteType; }
	public boolean isMarkOnDismiss() { return markOnDismiss; }
	public View getView() { return view; }
}
