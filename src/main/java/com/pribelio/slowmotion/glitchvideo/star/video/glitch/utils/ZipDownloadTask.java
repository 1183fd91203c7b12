/*
 * Downloads a zip archive or an audio file into the slideshow resources directory, unpacks zips
 * into a folder, and reports the resulting path to a weakly held listener. downloadFile runs in
 * the background: params[1] is the URL and an optional params[2] names the unpack subfolder. It
 * writes to a "temp" file and renames it, and it short-circuits when the archive or its unpack
 * folder already exists. notifyResult then runs on the main thread: it extracts, checks entry
 * counts against ThemeMapper.getThemeId, records success under the URL in AppEngine, and either
 * calls the listener or deletes leftovers. It reads targetFile, downloaded, sourceUrl and
 * zipFileName, which downloadFile sets before AsyncTask calls onPostExecute.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.ZipExtractor;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ZipDownloadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * A weak reference lets the listener be collected while the task runs, so get() may return
     * null; this is why listener calls catch NullPointerException.
     */
    private WeakReference<ZipDownloadListener> listener;
    /**
     * Set by cancelDownload; notifyResult then forces failure and drops the listener.
     */
    private boolean cancelled;
    private String downloadDir;
    private File targetFile;
    private String zipFileName;
    private boolean downloaded;
    private String sourceUrl = null;

    private static final String TAG = "ZipDownloadTask";

    /**
     * Deletes the unpack folder when it holds fewer entries than ThemeMapper.getThemeId returns
     * for the name, e.g. 5 entries against 12 removes it so it is unpacked again. A missing folder
     * gives null from listFiles and is left alone.
     */
    private void cleanupOldFiles(String path) {

        File[] files = new File(path).listFiles();
        final int count = ThemeMapper.getThemeId(zipFileName);

        if (files != null && files.length < count) {
            deleteRecursively(path);
        }
    }

    /**
     * Starts with no listener; setListener can attach one later.
     */
    public ZipDownloadTask() {
        this(null);
    }

    public ZipDownloadTask(ZipDownloadListener listener) {
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }

        cancelled = false;
        downloadDir = GlitchStarUtils.slideshowResourcesDir;
        downloaded = false;
    }

    public void setListener(ZipDownloadListener listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    protected Boolean downloadFile(String... params) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        File file = null;
        targetFile = null;
        // Index 1 is the URL and index 0 is not read, so callers pass at least two entries.
        sourceUrl = params[1];

        // Cleanup runs before connecting, so an incomplete unpack folder is removed even if the
        // download later fails.
        if (params.length > 2) {
            zipFileName = params[2];
            cleanupOldFiles(String.format("%s%s%s", GlitchStarUtils.slideshowResourcesDir, File
                    .separator, zipFileName));
        }

        try {
            String videoUrl = params[1];
            URL url = new URL(HttpUtils.resolve(videoUrl));

            Log.v(TAG, "start get: " + videoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);

            if (isZip(videoUrl)) {
                connection.addRequestProperty("content-type", "application/zip");
            }
            // A 5000 ms connect timeout with the retry loop below allows up to six attempts: the
            // sixth timeout makes timeoutCount 6, which is over 5, and returns false.
            connection.setConnectTimeout(5000);
            int timeoutCount = 0;
            while (true) {
                try {
                    connection.connect();
                } catch (SocketTimeoutException e) {
                    Log.w(TAG, "doInBackground: Connection timeout");
                    try {
                        connection.disconnect();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    timeoutCount++;
                    if (timeoutCount > 5) {
                        return false;
                    } else {
                        continue;
                    }
                }
                break;
            }

            Log.d(TAG, "doInBackground: connected " + videoUrl);

            // The content type is consulted only for URLs that do not end in ".zip".
            String type = connection.getContentType();

            // only zip archives or audio files are accepted
            if (!isZip(sourceUrl) && !type.contains("audio/")) {
                return false;
            }

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "doInBackground: \n" +

                        "Response Code: " +

                        connection.getResponseCode() + "\n" +

                        "Response Message: " +

                        connection.getResponseMessage());

                return false;
            }

            Log.i(TAG, "doInBackground: connected " + videoUrl);

            // download the file
            input = connection.getInputStream();

            File vidDirectory = new File(downloadDir);
            if (!vidDirectory.exists() && !vidDirectory.mkdirs()) {
                Log.d(TAG, "Unable to create dir");
            }

            // Taken from the URL path, so any query string is excluded, e.g. "/res/theme.zip"
            // gives "theme.zip".
            String filename = url.getPath().substring(url.getPath().lastIndexOf("/") + 1);
            targetFile = new File(vidDirectory.getPath() + File.separator + filename);

            Log.v(TAG, "doInBackground: mTargetFile=>" + targetFile.getAbsolutePath());

            file = new File(vidDirectory.getPath() + File.separator + filename + "temp");

            Log.v(TAG, "doInBackground: mTargetTempFile=>" + file.getAbsolutePath());

            // An archive already present is marked downloaded so notifyResult still extracts it.
            if (targetFile.exists()) {
                Log.i(TAG, "doInBackground: mTargetFile exists");
                downloaded = true;
                return true;
            }

            // Strips the extension to get the unpack folder, e.g. "/d/theme.zip" gives "/d/theme";
            // a name without a dot makes substring throw, which the catch turns into false.
            String path = targetFile.getPath();
            File dir = new File(path.substring(0, path.lastIndexOf("/")) + path.substring(path
                    .lastIndexOf("/"), path.lastIndexOf(".")));

            Log.v(TAG, "doInBackground: file=>" + dir.getAbsolutePath());


            // Returns success without setting downloaded, so notifyResult skips extraction and
            // only verifies folders.
            if (dir.exists()) {
                Log.i(TAG, "doInBackground: file exists");
                return true;
            }

            // Clears a leftover temp file from an interrupted earlier run.
            deleteRecursively(file.getAbsolutePath());

            Log.d(TAG, "doInBackground: " + targetFile.getPath());

            output = new FileOutputStream(file, false);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    Log.d(TAG, "doInBackground: Download Cancelled");
                    input.close();
                    deleteRecursively(file.getAbsolutePath());
                    return false;
                }
                output.write(data, 0, count);
            }
            // downloaded is set only once the target file is complete (written and renamed here, or
            // already there), and notifyResult unpacks only when it is true.
            file.renameTo(targetFile);
            downloaded = true;
            return true;

        } catch (Exception e) {
            // Any failure removes the partial temp file so it is never renamed into place.
            if (file != null) {
                deleteRecursively(file.getAbsolutePath());
            }
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }


    }

    /**
     * A collected listener makes get() return null; the resulting NullPointerException is caught
     * and logged.
     */
    protected void reportProgress(Integer... params) {
        Log.v(TAG, "onProgressUpdate: " + params[0]);
        try {
            if (listener != null) {
                listener.get().onProgressUpdate(params[0]);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void notifyResult(Boolean isSuccess) {
        Log.d(TAG, "onPostExecute: " + isSuccess);
        boolean result = isSuccess;
        if (cancelled) {
            result = false;
            listener = null;
        }

        // Extraction runs only for a complete download whose stored path ends in ".zip".
        if (targetFile != null && downloaded && result) {
            if (isZip(targetFile.getPath())) {
                File destDir;
                ZipExtractor extractor = new ZipExtractor();
                try {
                    // Unpacks into downloadDir, or into downloadDir/zipFileName when a subfolder
                    // name was given.
                    destDir = createDirIfMissing(downloadDir);

                    if (zipFileName != null) {
                        destDir = createDirIfMissing(destDir.getAbsoluteFile() + File.separator +
                                zipFileName);
                    }
                    if (targetFile.exists()) {
                        Log.d(TAG, "onPostExecute: true" + targetFile.getAbsolutePath());
                        extractor.extractZip(targetFile.getAbsolutePath(), destDir
                                .getAbsolutePath());
                        // The archive is deleted after unpacking, so later runs find the folder
                        // rather than the archive.
                        deleteRecursively(targetFile.getAbsolutePath());
                    } else {
                        Log.d(TAG, "onPostExecute: false");
                        deleteRecursively(destDir.getAbsolutePath());
                        result = false;
                    }


                    if (targetFile != null) {
                        Log.d(TAG, "onPostExecute: " + countFiles(targetFile.getPath()));
                        // Success now depends only on the unpack folder holding at least one
                        // entry; an empty folder also removes the archive.
                        result = countFiles(destDir.getPath()) != 0;

                        if (countFiles(destDir.getPath()) == 0) {
                            deleteRecursively(targetFile.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }

            }
        } else if (targetFile == null) {
            result = false;
        }
        // Without a subfolder name, a non-zip result must exist as a file and a zip result needs
        // the folder named after the archive, e.g. ".../theme.zip" needs ".../theme".
        if (zipFileName == null && targetFile != null) {
            if (!isZip(targetFile.getPath())) {
                if (!targetFile.exists()) {
                    result = false;
                }
            } else {
                String path = targetFile.getPath();
                File file = new File(path.substring(0, path.lastIndexOf("/")) + path.substring
                        (path.lastIndexOf("/"), path.lastIndexOf(".")));

                if (!new File(file.getPath()).exists()) {
                    result = false;
                }
            }

        }

        // For zip URLs with a subfolder name, fewer entries than ThemeMapper.getThemeId(zipFileName)
        // returns turns success into failure.
        result = isZip(sourceUrl) && zipFileName != null && isIncomplete() ? false : result;

        try {
            if (result) {
                // Stores true under the source URL as the key.
                if (sourceUrl != null) {
                    AppEngine
                            .putBoolean(sourceUrl, true);
                }
                Log.d(TAG, "onPostExecute: downloaded");
                // The listener receives the unpack folder for zips (without a subfolder name, the
                // folder with the archive's base name) and the file path for anything else.
                String s = isZip(targetFile.getPath()) ? (zipFileName != null ? downloadDir +
                        File.separator +
                        zipFileName : targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("."))) : targetFile.getPath();
                if (listener != null) {
                    listener.get().onDownloadComplete(s);
                }

            } else {
                // The error callback runs first; if targetFile is null, isZip then throws
                // NullPointerException, which the catch below absorbs.
                if (listener != null && listener.get() != null) {
                    listener.get().onDownloadError();
                }
                if (isZip(targetFile.getPath())) {
                    deleteRecursively(downloadDir + File.separator + zipFileName);
                } else {
                    deleteRecursively(targetFile.getAbsolutePath());
                }
                Log.d(TAG, "onPostExecute: Failed");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: ThemeMapper.getThemeId gives 10 and the folder holds 7 entries, so this returns
     * true.
     */
    private boolean isIncomplete() {
        return countFiles(GlitchStarUtils.slideshowResourcesDir + File.separator + zipFileName) <
                ThemeMapper.getThemeId(zipFileName);
    }

    /**
     * A missing path or a plain file makes listFiles return null, so the count is 0.
     */
    private int countFiles(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            return files.length;
        }
        return 0;
    }

    /**
     * Notifies onDownloadCancelled at once on the caller's thread, then drops the reference;
     * cancel(true) interrupts the worker, whose loop checks isCancelled on each chunk.
     */
    public void cancelDownload() {
        Log.d(TAG, "cancelDownloadVideo: ");
        cancelled = true;
        try {
            if (listener != null) {
                listener.get().onDownloadCancelled();
                listener.clear();
                listener = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        this.cancel(true);
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory; a null or missing path does nothing.
     */
    private void deleteRecursively(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory())
                for (String aChildren : file.list()) {
                    deleteRecursively(file.getAbsolutePath() + File.separator +
                            aChildren);
                }
            boolean delete = file.delete();
            Log.d(TAG, "deleteResources: " + file.getAbsolutePath() + " " + delete);

        }
    }

    /**
     * Returns the File whether or not mkdirs succeeded; the outcome is only logged.
     */
    private File createDirIfMissing(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            Log.d(TAG, "createDirIfRequired: " + path + " created :" + mkdirs);
        }
        return dir;
    }

    /**
     * Case-sensitive suffix test on the whole string; a null path throws NullPointerException.
     */
    private boolean isZip(String path) {
        return path.endsWith(".zip");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    public interface ZipDownloadListener {
        void onProgressUpdate(int percent);

        void onDownloadComplete(String path);

        void onDownloadError();

        void onDownloadCancelled();
    }
}
