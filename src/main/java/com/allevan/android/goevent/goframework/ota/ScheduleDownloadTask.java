/*
 * Downloads a single schedule archive and extracts only the schedule_<n>.sqlite files into a
 * temporary folder. It then checks that every expected database opens and has an AppConfiguration
 * table. install moves each database into the app's database directory under a name derived from
 * the index and the server version, migrates from the old version, stores the new version and
 * refreshes the helper. download reports failure by throwing, while install returns -2 on a failed
 * rename, which makes GOUpdateService abort the run. Both methods take the database count from
 * ScheduleManager, so the archive must contain one file for each index.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ScheduleManager;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ScheduleDownloadTask extends VersionedUpdateTask {
    public ScheduleDownloadTask(final Context context, final String url, final String downloadUrl, final String preferenceKey) {
        super(context, url, downloadUrl, preferenceKey);
    }

    @Override
    protected final int download() throws IOException {
        final String dataPath = AppUtils.getTempSchedulePath(context);

        // Clean previous download, if aborted
        AppUtils.deleteHierarchy(new File(dataPath));

        final byte[] buffer = new byte[1024];

        // Unlike the image task, the URL is used as is, so only the latest archive is fetched,
        // whatever the version gap.
        final URL url = new URL(getDownloadUrl());
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setUseCaches(false);
        InputStream inputStream = conn.getInputStream();

        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry entry = zipInputStream.getNextEntry();

        while (entry != null) {
            final String fileName = entry.getName();
            // The whole entry name must match, so only top-level names such as "schedule_0.sqlite"
            // are extracted; the same file inside a folder is skipped.
            if (fileName.matches("schedule_\\d+.sqlite")) {
                if (!entry.isDirectory()) {
                    final File file = new File(dataPath + File.separator + fileName);
                    final File dirs = file.getParentFile();
                    if (dirs != null)
                        dirs.mkdirs();

                    int count;
                    final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);

                    while ((count = zipInputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, count);
                    }

                    outputStream.close();
                }
            }

            zipInputStream.closeEntry();
            entry = zipInputStream.getNextEntry();
        }
        inputStream.close();
        zipInputStream.close();

        int nbSchedules = ScheduleManager.getInstance(context).getScheduleCount();
        // Indexes run from 0 to the schedule count minus one; a missing file makes openDatabase
        // throw, and that failure leaves download too.
        for (int i = 0; i < nbSchedules; i++) {
            // Check Database
            final SQLiteDatabase db = SQLiteDatabase.openDatabase(dataPath + File.separator + String.format("schedule_%d.sqlite", i), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // The query only probes for the AppConfiguration table; the cursor is closed without
            // being read. Without the table the query fails and the cursor stays null.
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT config_key, value FROM AppConfiguration", null);
            } catch (SQLException e) {
                /* reported below */
            }
            if (cursor == null) {
                db.close();
                Analytics.getInstance(context).logError(String.format(Locale.US, "No AppConfiguration table found in the downloaded schedule.zip : serverVersion: %d", getServerVersion()));
                // Throwing instead of returning a code lets the failure propagate out of download
                // to the caller.
                throw new SQLException("No AppConfiguration table found in the downloaded schedule.zip");
            } else {
                cursor.close();
            }

            db.close();
        }

        return 1;
    }

    @Override
    protected final int install() {
        final String dataPath = AppUtils.getTempSchedulePath(context);
        int nbSchedules = ScheduleManager.getInstance(context).getScheduleCount();
        for (int i = 0; i < nbSchedules; i++) {
            // The target name includes the server version, and any file already at that name is
            // removed before the move.
            final File previousFile = context.getDatabasePath(AppUtils.getDatabaseName(i, getServerVersion()));
            if (previousFile.exists()) {
                previousFile.delete();
            }
            final File file = new File(dataPath + File.separator + String.format("schedule_%d.sqlite", i));
            boolean renamed = file.renameTo(previousFile);
            // A failure here returns -2 after earlier indexes may already have been moved, while
            // the stored version stays at the old value.
            if (!renamed) {
                Log.e(ScheduleDownloadTask.class.getSimpleName(), "Copying database failed");
                Analytics.getInstance(context).logError("Copying database failed");
                return -2;
            }
            SQLiteDatabase database = context.openOrCreateDatabase(AppUtils.getDatabaseName(i, getServerVersion()), Context.MODE_PRIVATE, null);
            // Stamps the SQLite user version of the moved file with the server version.
            database.setVersion(getServerVersion());
            database.close();
        }

        AppUtils.deleteHierarchy(new File(dataPath), true);

        // migrate receives the old local version, so it must run before the preference is
        // overwritten with the server version and before refresh.
        DatabaseHelper.getInstance(context).migrate(getLocalVersion());
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                .putInt(getPreferenceKey(), getServerVersion()).commit();
        DatabaseHelper.getInstance(context).refresh();

        return 1;
    }

    @Override
    protected final int requiresRestart() {
        // No restart is requested for schedule updates; GOUpdateService puts this 0 into the OTA
        // broadcast.
        return 0;
    }

    @Override
    protected final String getTaskName() {
        return ScheduleDownloadTask.class.getSimpleName();
    }

}
