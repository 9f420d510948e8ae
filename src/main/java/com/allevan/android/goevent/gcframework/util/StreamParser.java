package com.allevan.android.goevent.gcframework.util;

import android.content.ContentResolver;

import java.io.InputStream;

/**
 * Parses a downloaded stream and stores what it reads through the content resolver.
 */
public abstract class StreamParser {

    /**
     * @return the number of rows stored
     */
    public abstract int parse(InputStream inputStream, ContentResolver contentResolver)
            throws ParserException;
}
