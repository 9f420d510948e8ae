package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.allevan.android.livewire.R;

/**
 * Saisie du titre et du copyright d'une photo avant son envoi dans un album.
 * Extras : EXTRA_ALBUM_ID, EXTRA_PHOTO_PATH et EXTRA_SHOW_TOAST.
 */
public class PhotoSendActivity extends Activity
{
	EditText titleEdit;
	EditText copyrightEdit;
	int albumId;
	String photoPath;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_send);
		
		this.albumId = getIntent().getIntExtra(
			"com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1);
		this.photoPath = getIntent().getStringExtra(
			"com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH");
		this.titleEdit = (EditText) findViewById(R.id.photo_title);
		this.copyrightEdit = (EditText) findViewById(R.id.photo_copyright);
		findViewById(R.id.photo_send).setOnClickListener(
			new SendPhotoClickListener(this));
	}
}
