package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.util.Log;

/**
 * One step of the over-the-air update: checks for an update, downloads it, then installs it.
 */
public abstract class AbstractUpdateTask
{
    protected final Context context;

    private final String downloadUrl;

    public AbstractUpdateTask(final Context context, final String downloadUrl)
    {
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Runs the task.
     * @return 1 when an update was installed, 0 when there was none, -2 when it failed
     * (the update run stops), or the other code that download or install returned
     */
    public final int execute()
    {
        try
        {
            if (!isUpdateAvailable())
            {
                return 0;
            }
            final int downloaded = download();
            return downloaded == 1 ? install() : downloaded;
        }
        catch (final Exception e)
        {
            Log.e(getTaskName(), "Update failed", e);
            return -2;
        }
    }

    protected final String getDownloadUrl()
    {
        return this.downloadUrl;
    }

    protected abstract boolean isUpdateAvailable() throws Exception;

    protected abstract int download() throws Exception;

    protected abstract int install();

    protected abstract int requiresRestart();

    protected abstract String getTaskName();
}
