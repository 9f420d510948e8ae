/*
 * Stand-in for the Polaris annotation subclass that the app's pins extend (obfuscated name a_2):
 * an Annotation and nothing more.
 */
package com.cyrilmottier.polaris;

import com.google.android.maps.GeoPoint;

public class a_2 extends Annotation {

    public a_2(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
    }
}
