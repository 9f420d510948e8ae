/*
 * Downloads every image archive from the version after the stored one up to the server version and
 * unpacks them into a temporary images folder. Each version has its own archive, found by
 * formatting the version number into the download URL, so later archives overwrite files from
 * earlier ones. After all downloads, the Design subfolder is reduced to one file per image name.
 * install then moves the folder into the resources path. It flushes the image cache and stores the
 * server version only when both the move and the cleanup succeed.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImageDownloadTask extends VersionedUpdateTask {
    private static Pattern IMAGE_NAME_PATTERN = Pattern.compile("([^@]*)(@2x)?\\.(jpg|jpeg|png|gif)");

    public ImageDownloadTask(Context context, String url, String downloadUrl, String preferenceKey) {
        super(context, url, downloadUrl, preferenceKey);
    }

    @Override
    protected final int download() {
        final String dataPath = AppUtils.getTempImagesPath(context);

        // Clean previous download, if aborted
        AppUtils.deleteHierarchy(new File(dataPath));

        final byte[] buffer = new byte[1024];
        // With local version 3 and server version 5, archives 4 and 5 are fetched; on a first run
        // the local version is -1, so the loop starts at 0. When local is not below server,
        // nothing is fetched but organizeImages still runs and 1 is returned.
        for (int version = getLocalVersion() + 1; version <= getServerVersion(); ++version) {
            final URL url;
            try {
                try {
                    // Locale.US keeps the formatted version digits ASCII whatever the device
                    // locale is.
                    url = new URL(String.format(Locale.US, getDownloadUrl(), version));
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    // HttpURLConnection throws FileNotFoundException here for a 404, which is what
                    // the inner catch turns into a skipped version.
                    InputStream inputStream = conn.getInputStream();

                    final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                    ZipEntry entry = zipInputStream.getNextEntry();

                    while (entry != null) {
                        final String fileName = entry.getName();
                        // Entries whose names start with "__" or "." are hidden or metadata
                        // entries and are not extracted.
                        if (!fileName.startsWith("__") && !fileName.startsWith(".")) {
                            // The canonical-path check rejects entries such as "../x.png" that
                            // would resolve outside dataPath.
                            if (!isInsideFolder(new File(dataPath), new File(dataPath + File.separator + fileName))) {
                                Log.e(ImageDownloadTask.class.getSimpleName(), "Skipping archive entry outside of data folder: " + fileName);
                            } else if (!entry.isDirectory()) {
                                final File file = new File(dataPath + File.separator + fileName);
                                final File dirs = file.getParentFile();
                                if (dirs != null)
                                    dirs.mkdirs();

                                int count;
                                final OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);

                                // read returns -1 at the end of the current entry, not of the
                                // whole archive, so this copies exactly one file.
                                while ((count = zipInputStream.read(buffer)) >= 0) {
                                    outputStream.write(buffer, 0, count);
                                }

                                outputStream.close();
                            } else {
                                final File dir = new File(dataPath + File.separator + fileName);
                                dir.mkdir();
                            }
                        }

                        zipInputStream.closeEntry();
                        entry = zipInputStream.getNextEntry();
                    }
                    inputStream.close();
                    zipInputStream.close();
                } catch (FileNotFoundException e) {
                    // A version without an archive is skipped silently
                }

            } catch (final Exception e) {
                // Any other failure for one version is logged and ends the download with -1: nothing
                // is installed and the stored version stays, so the next sync fetches it again.
                Log.e(ImageDownloadTask.class.getSimpleName(), "An error occured while retrieving data file", e);
                return -1;
            }
        }
        // Runs once, after every version has been merged into the temporary folder.
        organizeImages(dataPath);
        return 1;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling such as "/data/imgs2/a.png" from passing as
        // inside "/data/imgs".
        final String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private static void organizeImages(String dataPath) {
        final File imageFolder = new File(dataPath + File.separator + "Design");
        final HashMap<String, File> files = new HashMap<>();
        final ArrayList<File> toDelete = new ArrayList<>();
        final ArrayList<File> toRename = new ArrayList<>();

        if (imageFolder.exists() && imageFolder.isDirectory()) {
            for (File imageFile : imageFolder.listFiles()) {
                Matcher matcher = IMAGE_NAME_PATTERN.matcher(imageFile.getName());
                if (matcher.find()) {
                    boolean is2x = !TextUtils.isEmpty(matcher.group(2));
                    String imageName = matcher.group(1);
                    if (files.containsKey(imageName)) {
                        if (is2x) {
                            toDelete.add(files.get(imageName));
                            toRename.add(imageFile);
                            files.put(imageName, imageFile);
                        } else {
                            toDelete.add(imageFile);
                        }
                    } else {
                        if (is2x) {
                            toRename.add(imageFile);
                        }
                        files.put(imageName, imageFile);
                    }
                } else {
                    toDelete.add(imageFile);
                }
            }
        }

        // Deletes run before renames so that the unsuffixed target name is already free when the
        // @2x file takes it.
        for (File file : toDelete) {
            file.delete();
        }

        for (File file : toRename) {
            AppUtils.renameFile(file, new File(file.getAbsolutePath().replace("@2x", "")));
        }
    }

    @Override
    protected final int install() {
        final String tmpPath = AppUtils.getTempImagesPath(context);
        final String resourcesPath = AppUtils.getResourcesPath(context);

        final boolean moved = AppUtils.moveFiles(new File(tmpPath), new File(resourcesPath));

        // The non-short-circuit & makes the temporary folder get deleted even when the move
        // failed.
        if (!(moved & AppUtils.deleteHierarchy(new File(tmpPath)))) {
            Log.e(ImageDownloadTask.class.getSimpleName(), "Copying resources failed");
            return -1;
        } else {
            // Flushing keeps cached copies of replaced images from being shown after the update.
            AppUtils.getImageCache(context).flush();
            context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                    .putInt(getPreferenceKey(), getServerVersion()).commit();
            return 1;
        }
    }

    @Override
    protected final int requiresRestart() {
        // GOUpdateService sends this value in the OTA broadcast extra.
        return 1;
    }

    @Override
    protected final String getTaskName() {
        return ImageDownloadTask.class.getSimpleName();
    }
}
