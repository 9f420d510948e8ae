package com.allevan.android.goevent.gcframework.util;

/**
 * A feed that could not be read as XML.
 */
public class FeedParseException extends Exception {

    public FeedParseException(final String message) {
        super(message);
    }
}
