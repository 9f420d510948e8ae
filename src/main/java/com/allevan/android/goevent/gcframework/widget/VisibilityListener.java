package com.allevan.android.goevent.gcframework.widget;

/**
 * Told when its container shows or hides it (a tab, for example).
 */
public interface VisibilityListener {

    void onShown();

    void onHidden();
}
