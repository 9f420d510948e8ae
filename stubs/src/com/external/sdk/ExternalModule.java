/*
 * Stand-in for an outside SDK of which nothing is known beyond its two calls: a singleton that
 * the application registers among its initializers. It does nothing more.
 */
package com.external.sdk;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.Initializer;

public final class ExternalModule implements Initializer {

    private static ExternalModule instance;

    public static ExternalModule getInstance(Context context) {
        if (instance == null)
            instance = new ExternalModule();
        return instance;
    }

    @Override
    public void initialize(Context context) {
    }
}
