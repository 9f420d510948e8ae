package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * Loads the design images by name: first from the Design folder that the image
 * updates fill, else from the drawables shipped with the application.
 */
public final class ImageLoader implements Initializer {

	private static final String[] EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif" };

	/** the singleton instance */
	private static ImageLoader instance;

	// ivars
	private Context context;

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context);
		return instance;
	}

	/**
	 * Get a design image; null when there is none of that name
	 */
	public Bitmap getBitmap(String name) {
		Bitmap bitmap = decode(AppUtils.getDesignPath(context), name);
		if (bitmap == null) {
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id != 0)
				bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		}
		return bitmap;
	}

	/**
	 * Get a design image as a drawable; null when there is none of that name
	 */
	public Drawable getDrawable(String name) {
		Bitmap bitmap = getBitmap(name);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Get an object's photo (Images/&lt;type&gt;_&lt;id&gt;&lt;suffix&gt;_&lt;image type&gt;_&lt;size&gt;),
	 * or the named design image when it has none
	 */
	public Bitmap getBitmap(ImageType imageType, int objectType, int objectId, String photoSuffix, PhotoSize size, String defaultImageName) {
		String name = String.format(Locale.US, "%s_%d%s_%s_%s", PreferenceKeys.getTypeName(objectType), objectId,
				photoSuffix == null ? "" : photoSuffix, imageType.name(), size.name()).toLowerCase(Locale.US);
		Bitmap bitmap = decode(AppUtils.getImagesPath(context), name);
		return bitmap != null ? bitmap : getBitmap(defaultImageName);
	}

	/**
	 * Show an object's thumbnail in a view
	 */
	public void loadImage(ImageView view, int objectType, int objectId, String photoSuffix) {
		view.setImageBitmap(getBitmap(ImageType.THUMBNAIL, objectType, objectId, photoSuffix, PhotoSize.PHOTO_1, "default_th"));
	}

	public void loadItemImage(ImageView view, int objectType, int objectId, String photoSuffix) {
		loadImage(view, objectType, objectId, photoSuffix);
	}

	private static Bitmap decode(String folder, String name) {
		for (String extension : EXTENSIONS) {
			File file = new File(folder, name + extension);
			if (file.exists())
				return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}

	@Override
	public void initialize(Context context) {
	}
}
