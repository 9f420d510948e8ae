package com.allevan.android.goevent.root;

/**
 * The application's callback, handed to the CallbackManager when the application starts.
 */
public class ApplicationCallback {
}
