/*
 * Stand-in for Polaris' Annotation (com.cyrilmottier.polaris, a map library on Google Maps v1
 * that no registry serves): a pin's position, title and snippet.
 */
package com.cyrilmottier.polaris;

import com.google.android.maps.GeoPoint;

public class Annotation {

    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public Annotation(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
