package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Locale;

final class SendPhotoClickListener implements View.OnClickListener
{
	private PhotoSendActivity activity;
	
	SendPhotoClickListener(final PhotoSendActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view)
	{
		// Ne peut pas uploader de photos sans titre ou sans copyright.
		if (TextUtils.getTrimmedLength(this.activity.titleEdit.getText()) != 0
			&& TextUtils.getTrimmedLength(this.activity.copyrightEdit.getText()) != 0)
		{
			// Longueurs maximales pour le titre et le copyright.
			if (this.activity.titleEdit.getText().length() > 200
				|| this.activity.copyrightEdit.getText().length() > 50)
			{
				// String 102413 is formatted with both limits in US locale. The length test uses
				// raw length, so surrounding spaces count, while blankness is judged on trimmed
				// length: "  ab" passes the blank test and counts as 4 characters.
				final String error =
					String.format(Locale.US, StringResources.getInstance(this.activity)
						.getString(102413), 200, 50);
				
				AppUtils.showShortToast(this.activity, error, "ERROR_DEFAULT");
			}
			else
			{
				// The service receives the raw, untrimmed text together with the activity's album
				// id and photo path.
				final Intent intent =
					new Intent(this.activity, PhotoSendService.class);
				intent.putExtra(
					"com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE",
					this.activity.titleEdit
						.getText().toString());
				intent.putExtra(
					"com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT",
					this.activity.copyrightEdit
						.getText().toString());
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID",
					this.activity.albumId);
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH",
					this.activity.photoPath);
				this.activity.startService(intent);
				// Finishing the activity does not stop the service that was just started.
				this.activity.finish();
				
				// The confirmation toast appears only when the launching intent asked for it
				// through EXTRA_SHOW_TOAST.
				if (this.activity.getIntent().getBooleanExtra(
					"com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false))
				{
					AppUtils.showShortToast(this.activity, StringResources
							.getInstance(this.activity).getString(121), "DEFAULT_BACKGROUND");
				}
			}
		}
		else
		{
			// Reached when either field is empty or contains only whitespace.
			AppUtils.showShortToast(this.activity, StringResources
				.getInstance(this.activity).getString(102412), "ERROR_DEFAULT");
		}
	}
}
