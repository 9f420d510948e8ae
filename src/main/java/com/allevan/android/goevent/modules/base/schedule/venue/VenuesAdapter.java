/*
 * Binds Venue objects to ListCellView rows for VenuesFragment, reading the fragment's current sort
 * to decide what each row shows. Under the title sort a row gets a one-letter section header when
 * its initial differs from the previous row's; under the distance sort the distance text is put in
 * bold before the subtitle. Each recycled row keeps a RowText in its tag so the subtitle buffer is
 * reused rather than rebuilt.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.List;

/**
 * An Adapter to show a list of Venues, with letter headers when sorted by title
 */
public final class VenuesAdapter extends ArrayAdapter<Venue> {
    /**
     * The fragment hosting the ListView this Adapter works on
     */
    private VenuesFragment fragment;

    /**
     * Creates a new VenuesAdapter to use in the given fragment with the
     * given List of Venues
     *
     * @param fragment    The fragment using this Adapter
     * @param venues      The List of Venues for this Adapter
     */
    public VenuesAdapter(VenuesFragment fragment, Context context, List venues) {
        // Resource id 0 is passed because getView builds its own ListCellView rows instead of
        // inflating a layout.
        super(context, 0, venues);

        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int suffixLength = 0;
        Context context = getContext();
        RowText row;

        // A new cell is set up once with small size and an image; recycled cells keep those
        // settings and the RowText stored in their tag.
        if (convertView == null) {
            convertView = new ListCellView(context);

            ((ListCellView) convertView).setSize(CellSize.Small);

            ((ListCellView) convertView).setShowImage(true);

            row = new RowText();

            convertView.setTag(row);
        } else {
            row = (RowText) convertView.getTag();
        }

        ListCellView layout = (ListCellView) convertView;
        Venue venue = getItem(position);

        if (fragment.getCurrentSort() == VenuesFragment.TITLE_SORT) {
            String title = venue.title;
            // The header letter is the title's first character passed through
            // AppUtils.toUpperCaseSansAccent, or '#' for an empty title; any result outside A–Z is
            // then folded into '#'.
            char[] cc = (!TextUtils.isEmpty(title) ? new char[] {AppUtils.toUpperCaseSansAccent(title.charAt(0))} : new char[] {'#'});
            boolean visible = false;

            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(cc[0]) < 0)
                cc[0] = '#';

            // The header shows on the first row and wherever the letter differs from the previous
            // row's, computed the same way; e.g. titles "Arena", "Atrium", "Bistro" give headers
            // "A", none, "B".
            if (position == 0)
                visible = true;
            else if (position > 0) {
                Venue v = getItem(position - 1);
                char[] ccPrevious = null;
                String titlePrevious = v.title;

                if (!TextUtils.isEmpty(titlePrevious))
                    ccPrevious = new char[] {AppUtils.toUpperCaseSansAccent(titlePrevious.charAt(0))};
                else
                    ccPrevious = new char[] {'#'};

                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(ccPrevious[0]) < 0)
                    ccPrevious[0] = '#';

                if (!(new String(ccPrevious).equals(new String(cc))))
                    visible = true;
            }

            if (visible)
                layout.setSection(new String(cc));
            else
                layout.setSection(null);
        } else
            layout.setSection(null);

        layout.setTitle(venue.title);

        ImageLoader.getInstance(context).loadImage(layout.getImageView(), 4, venue.id, venue.photoSuffix);

        // The builder belongs to the recycled view and may still hold the previous row's text, so
        // it is emptied before reuse.
        row.text.setLength(0);

        if (fragment.getCurrentSort() == VenuesFragment.DISTANCE_SORT && !TextUtils.isEmpty(venue.distanceText)) {
            row.text.append(venue.distanceText);
            row.text.append(" ");

            // suffixLength records how much of the text is the distance plus its space; it stays 0
            // when no distance is shown.
            suffixLength = row.text.length();
        }
        if (!TextUtils.isEmpty(venue.subtitle))
            row.text.append(venue.subtitle);

        if (row.text.length() > 0) {
            SpannableString custom = AppUtils.getSpannableStringWithIcon(context, 2, row.text);

            // The bold span runs from 1 to suffixLength + 1, one past row.text's offsets, so it
            // covers the distance and its space; a 5-character distance text gives suffixLength 6
            // and a span from 1 to 7, and with suffixLength 0 the span is empty.
            custom.setSpan(new StyleSpan(Typeface.BOLD), 1, suffixLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            layout.setSubtitle(custom);
        } else
            layout.setSubtitle(null);

        layout.setTags(venue.tags);

        return layout;
    }
}
