package com.allevan.android.goevent.goframework.section;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Sections by the first letter of a text column, upper-cased without its accent; an empty text or
 * a character outside A-Z goes under '#'.
 */
public class TitleSectionKey extends SectionKey<String> {

	public TitleSectionKey(Cursor cursor, String column) {
		super(getLetter(AppUtils.getString(cursor, column)));
	}

	private static String getLetter(String text) {
		char letter = TextUtils.isEmpty(text) ? '#' : AppUtils.toUpperCaseSansAccent(text.charAt(0));
		return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) < 0 ? "#" : String.valueOf(letter);
	}

	@Override
	public String getTitle(Context context) {
		return value;
	}
}
