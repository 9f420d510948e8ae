/*
 * Immutable value for one push alert that can be passed in bundles and intents as a Parcelable.
 * writeToParcel writes the six fields in a fixed order: long, string, long, string, string, long.
 * CREATOR reads them back in that same order through the constructor, so the two must change
 * together. pk and target travel through the parcel, but this class has no getter for them.
 */
package com.allevan.android.goevent.modules.richpush;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push alert, as the alert JSON describes it.
 *
 */
public final class GMAlertItem
        implements Parcelable {

    public static final Parcelable.Creator<GMAlertItem> CREATOR = new Parcelable.Creator<GMAlertItem>() {
        @Override
        public GMAlertItem createFromParcel(final Parcel in) {
            // The read order must match writeToParcel exactly. Reading out of order would silently
            // swap same-typed fields, for example pk and target, or message and extraMessage.
            return new GMAlertItem(in.readLong(), in.readString(), in.readLong(), in.readString(), in.readString(), in.readLong());
        }

        @Override
        public GMAlertItem[] newArray(final int size) {
            return new GMAlertItem[size];
        }
    };

    private final long pk;
    private final String goLink;
    private final long target;
    private final String message;
    private final String extraMessage;
    private final long date;

    public GMAlertItem(final long pk, final String goLink, final long target, final String message,
                       final String extraMessage, final long date) {
        this.pk = pk;
        this.goLink = goLink;
        this.target = target;
        this.message = message;
        this.extraMessage = extraMessage;
        this.date = date;
    }

    /**
     * @return the date of the alert, in milliseconds
     */
    public long getDate() {
        return date;
    }

    public String getGoLink() {
        return goLink;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return the HTML text shown below the message
     */
    public String getExtraMessage() {
        return extraMessage;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(pk);
        dest.writeString(goLink);
        dest.writeLong(target);
        dest.writeString(message);
        dest.writeString(extraMessage);
        dest.writeLong(date);
    }
}
