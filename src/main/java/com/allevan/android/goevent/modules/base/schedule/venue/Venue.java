package com.allevan.android.goevent.modules.base.schedule.venue;

import com.allevan.android.goevent.goframework.manager.TagEntry;

/**
 * A simple POJO that will hold the contents for a Venue
 */
final class Venue {
    /**
     * Venue ID
     **/
    public int id,

    /**
     * Venue attributes
     **/
    distanceMeters = Integer.MAX_VALUE;

    /**
     * Venue attributes
     **/
    public TagEntry[] tags;
    /**
     * Venue attributes
     **/
    public String title,
            subtitle,
            photoSuffix,
    /**
     * Venue attributes
     **/
    distanceText;
    /**
     * Venue attributes
     **/
    public double latitude,
            longitude;
    /**
     * Venue attributes
     **/
    public boolean hasShows;
}
