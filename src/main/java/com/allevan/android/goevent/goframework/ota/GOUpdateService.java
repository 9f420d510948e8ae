/*
 * Runs the over-the-air update on a background worker thread by building a schedule task and an
 * image task and executing them in that order, reacting to each integer result. A result of 1
 * reruns the application initializers and sends a local OTA broadcast carrying the task's restart
 * flag. A result of -2 marks the sync failed and stops the run; any other result moves on to the
 * next task. The static helpers read and write the same preference file and version keys that the
 * two tasks are given.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.SyncManager;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.root.GoeventApplication;

public class GOUpdateService extends IntentService
{
    /**
     * Returned by the version getters when nothing is stored, and written by resetDatabaseVersion;
     * the tasks compare against a literal -1, so changing this value changes what the getters
     * report but not when a task sees an update.
     */
    public static int defaultVersion = -1;
    private static final String serviceName = GOUpdateService.class.getSimpleName();

    public GOUpdateService()
    {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // Lowers this worker thread's priority so the downloads and unzipping yield CPU time to
        // the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Order matters: the schedule task runs first, so a -2 from it stops the image task from
        // running at all.
        final AbstractUpdateTask[] tasks = {
            new ScheduleDownloadTask(this, ServerUrls.LATEST_VERSION_URL, ServerUrls.SCHEDULE_ZIP_URL, "current_database_version_livewire-2015"),
            new ImageDownloadTask(this, ServerUrls.LATEST_VERSION_URL, ServerUrls.DATA_ZIP_URL_FORMAT, "current_image_version_livewire-2015")
        };
        for (final AbstractUpdateTask task : tasks)
        {
            switch (task.execute())
            {
                // -2 aborts the whole run: the remaining tasks are skipped and markSynced is
                // never reached.
                case -2:
                    SyncManager.getInstance(this).markSyncFailed();
                    return;

                case 1:
                    ((GoeventApplication) getApplicationContext()).runInitializers();

                    // Notify resources update over GCFramework
                    {
                        Intent otaIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
                        // requiresRestart returns an int, so the extra is an int: 0 from the
                        // schedule task and 1 from the image task.
                        otaIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.requiresRestart());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(otaIntent);
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached only when no task returned -2, including when neither task had anything to
        // install.
        SyncManager.getInstance(this).markSynced();
    }

    /**
     * Returns the stored schedule version, or defaultVersion (-1) when none has been saved yet.
     */
    public static int getDatabaseVersion(final Context context)
    {
        return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
            .getInt("current_database_version_livewire-2015", GOUpdateService.defaultVersion);
    }

    /**
     * After a reset, the next version check sees -1, so any server version of 0 or more counts as
     * an update.
     */
    public static void resetDatabaseVersion(final Context context)
    {
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
            .putInt("current_database_version_livewire-2015", GOUpdateService.defaultVersion).commit();
    }

    /**
     * Forces the local database version to #12
     * @param context the application context
     */
    public static void setDatabaseVersion(final Context context) {
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                .putInt("current_database_version_livewire-2015", 12).commit();
    }

    /**
     * Sets the local image version to #12
     * @param context the application context
     */
    public static void setImageVersion(final Context context) {
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                .putInt("current_image_version_livewire-2015", 12).commit();
    }

    /**
     * Same as getDatabaseVersion, but reads the image version key.
     */
    public static int getImageVersion(final Context context)
    {
        return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
            .getInt("current_image_version_livewire-2015", GOUpdateService.defaultVersion);
    }
}
