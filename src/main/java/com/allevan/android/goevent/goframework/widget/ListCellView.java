/*
 * List cell built in code: a vertical layout with a section header over a row holding a hidden
 * image and a column of title, subtitle and tag names. Setters hide empty parts, and setSize ties
 * the row height to the image size. Subclasses add their own views to the protected row after the
 * text column.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.TagEntry;

import greendroid.widget.AsyncImageView;

/**
 * A list cell: an optional section header above an image, a title and a subtitle.
 */
public class ListCellView extends LinearLayout {

	private final TextView sectionView;
	/**
	 * Protected so subclasses can append to it; the star of FavoriteListItemView goes here.
	 */
	protected final LinearLayout row;
	private final AsyncImageView imageView;
	private final TextView titleView;
	private final TextView subtitleView;
	private final TextView tagsView;

	public ListCellView(Context context) {
		super(context);
		// Pixel sizes come from dp, which rounds value times density: at density 2, dp(12) is 24
		// pixels.
		setOrientation(VERTICAL);
		ColorResolver colors = ColorResolver.getInstance(context);

		sectionView = new TextView(context);
		sectionView.setTypeface(Typeface.DEFAULT_BOLD);
		sectionView.setTextColor(colors.getColor("list_section_text"));
		sectionView.setBackgroundColor(colors.getColor("list_section_background"));
		sectionView.setPadding(dp(12), dp(4), dp(12), dp(4));
		addView(sectionView);

		row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(12), 0, dp(12), 0);
		imageView = new AsyncImageView(context);
		// Hidden until getImageView or setShowImage shows it, so cells without images give all
		// width to the texts.
		imageView.setVisibility(GONE);
		row.addView(imageView, new LayoutParams(dp(40), dp(40)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(dp(8), 0, 0, 0);
		titleView = new TextView(context);
		titleView.setTextColor(colors.getColor("list_cell_title"));
		titleView.setTextSize(16);
		subtitleView = new TextView(context);
		subtitleView.setTextColor(colors.getColor("list_cell_text"));
		texts.addView(titleView);
		texts.addView(subtitleView);
		tagsView = new TextView(context);
		tagsView.setTextColor(colors.getColor("list_cell_text"));
		tagsView.setTextSize(12);
		texts.addView(tagsView);
		// Zero width with weight 1 lets the texts take whatever the image and any added star
		// leave.
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row);

		// Starting with null hides the header, subtitle and tags until callers set them.
		setSection(null);
		setSubtitle(null);
		setTags(null);
		// Replaces the 40x40 image params set above with ones sized from the cell height.
		setSize(CellSize.Small);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	public void setSize(CellSize size) {
		row.setMinimumHeight(dp(size.height));
		// The image is 16 dp less than the row height: 40 dp for Small (56), 72 dp for Large (88).
		imageView.setLayoutParams(new LayoutParams(dp(size.height - 16), dp(size.height - 16)));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		subtitleView.setText(subtitle);
		// Empty or null hides the line, so the title centres alone.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
	}

	/** the section header above the cell; none when empty */
	public void setSection(CharSequence section) {
		sectionView.setText(section);
		sectionView.setVisibility(TextUtils.isEmpty(section) ? GONE : VISIBLE);
	}

	/**
	 * Same as setSection.
	 */
	public void setSectionHeader(CharSequence section) {
		setSection(section);
	}

	public void setShowImage(boolean show) {
		imageView.setVisibility(show ? VISIBLE : GONE);
	}

	/** the names of the tags under the subtitle; none when empty */
	public void setTags(TagEntry[] tags) {
		StringBuilder names = new StringBuilder();
		// Null or empty tags leave the builder empty, which hides the view. Two tags named A and B
		// give "A, B".
		for (int i = 0; tags != null && i < tags.length; i++)
			names.append(i > 0 ? ", " : "").append(tags[i].name);
		tagsView.setText(names);
		tagsView.setVisibility(names.length() == 0 ? GONE : VISIBLE);
	}

	/** the cell's image, shown once it is given one */
	public AsyncImageView getImageView() {
		// Asking for the view makes it visible, so any caller that loads an image into it shows it
		// even if setShowImage(false) was called earlier.
		imageView.setVisibility(VISIBLE);
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}
}
