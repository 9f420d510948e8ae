package com.allevan.android.goevent.gcframework.util;

/**
 * Date formats, named by their skeleton (the fields they show); the locale orders them.
 */
public enum DateFormatPattern {
    EEdMMMMHHmm,
    EEEEdMMMMyyyyHHmm,
    EEEdMMMM,
    HHmm,
    dMMM,
    MMM,
    d
}
