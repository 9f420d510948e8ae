/*
 * Adds version checking to an update task. isUpdateAvailable reads the local version from
 * preferences under the task's key and the server version from the first line of the text at url,
 * then caches both for subclasses. The getters return -1 until it has run, so download and install
 * depend on it being called first.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class VersionedUpdateTask extends AbstractUpdateTask
{
    private final String url;

    private int serverVersion = -1;

    private int localVersion = -1;

    private final String preferenceKey;

    public VersionedUpdateTask(final Context context, final String url, final String downloadUrl, final String preferenceKey)
    {
        super(context, downloadUrl);
        this.url = url;
        this.preferenceKey = preferenceKey;
    }

    @Override
    protected final boolean isUpdateAvailable() throws IOException
    {
        final int localVersion = context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
            .getInt(getPreferenceKey(), -1);

        final URL url = new URL(this.url);
        final InputStream inputStream = url.openStream();
        // The first line must be a plain integer; a missing or non-numeric line makes parseInt
        // throw NumberFormatException.
        final String line = new BufferedReader(new InputStreamReader(inputStream), 8192).readLine();
        inputStream.close();

        this.serverVersion = Integer.parseInt(line);
        this.localVersion = localVersion;

        // Local 4 with server 5 gives true, and server 4 gives false; a never-stored key (-1) with
        // server 0 gives true.
        return this.serverVersion > localVersion;
    }

    protected final int getServerVersion()
    {
        return this.serverVersion;
    }

    protected final int getLocalVersion()
    {
        return this.localVersion;
    }

    protected final String getPreferenceKey()
    {
        return this.preferenceKey;
    }
}
