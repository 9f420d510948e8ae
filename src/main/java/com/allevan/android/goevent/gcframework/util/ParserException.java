package com.allevan.android.goevent.gcframework.util;

/**
 * A downloaded stream could not be parsed.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
