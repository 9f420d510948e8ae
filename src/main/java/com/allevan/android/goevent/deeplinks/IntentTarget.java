package com.allevan.android.goevent.deeplinks;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A screen that a link resolves to: the fragment class and its arguments.
 */
public class IntentTarget {

    public final Class<? extends Fragment> fragmentClass;
    public final Bundle arguments;

    public IntentTarget(Class<? extends Fragment> fragmentClass) {
        this(fragmentClass, null);
    }

    public IntentTarget(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }
}
