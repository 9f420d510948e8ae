package com.allevan.android.goevent.deeplinks;

import android.app.Fragment;


/**
 * The detail screen of an object type: 0 event, 2 artist, 4 venue.
 */
public final class TypeMapping {

    private TypeMapping() {
    }

    /**
     * @return the detail fragment class, or null when the type has none
     */
    public static Class<? extends Fragment> getDetailClass(int objectType) {
        return null;
    }
}
