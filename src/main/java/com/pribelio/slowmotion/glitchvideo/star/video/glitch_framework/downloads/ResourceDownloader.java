/*
 * Downloads one zip archive over HTTP in an AsyncTask and writes it into the destination folder.
 * When the task finishes without error, it extracts the archive there and stores true under the
 * resource name in AppEngine. configure must run before startDownload. downloadState moves through
 * OnDemandState values as the task runs, and the listener hears of start, progress, completion,
 * failure and cancellation.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder.RecorderListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.OnDemandState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloader implements Recorder {

    private static final String TAG = "ResourceDownloader";

    private String url;
    private String resourceName;
    private String destDir;
    private int requestId;

    private DownloadTask downloadTask;
    private RecorderListener listener;
    private OnDemandState downloadState = OnDemandState.VZOnDemandNotDownloaded;

    @Override
    public void setRecorderListener(RecorderListener value) {
        this.listener = value;
    }

    /**
     * Package-private, so only classes in this package set the URL, the key stored after success,
     * the folder and the id reported on failure.
     */
    void configure(String url, String resourceName, String destDir, int requestId) {
        this.url = url;
        this.resourceName = resourceName;
        this.destDir = destDir;
        this.requestId = requestId;
    }

    @Override
    public void startDownload() {
        // A fresh task is made on each call because an AsyncTask instance can execute only once,
        // which lets a failed download be started again. The folder is created first so the output
        // file can be opened in it.
        downloadTask = new DownloadTask();
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        String destPath = dest.getPath();
        downloadState = OnDemandState.VZOnDemandDownloadWillStart;
        downloadTask.execute(url, destPath);
    }

    @Override
    public void cancelDownload() {
        downloadState = OnDemandState.VZOnDemandDownloadCancelled;
        // If the task was never started, only the state changes. Otherwise cancel(true) interrupts
        // the worker and leads AsyncTask to call onCancelled instead of onPostExecute.
        if (downloadTask != null)
            downloadTask.cancel(true);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private String destPath;
        private File target;

        @Override
        protected String doInBackground(String... sUrl) {
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;

            try {
                String urlString = sUrl[0];
                this.destPath = sUrl[1];
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(5000);
                // Establish a connection with the server
                connection.connect();

                // Only a content type exactly equal to application/zip is accepted. Any other
                // string, including one with added parameters, ends the task as a failure before
                // the body is read.
                if (!connection.getContentType().equals("application/zip"))
                    return "Invalid Content Type";

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int fileLength = connection.getContentLength();

                    // get the data from the file on the server
                    String filename = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
                    input = connection.getInputStream();

                    // The saved file takes the last path segment of the URL, so a URL ending in
                    // Chaplin.zip is written as Chaplin.zip. Any earlier copy is overwritten.
                    target = new File(destPath + File.separator + filename);
                    output = new FileOutputStream(target, false);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;

                    downloadState = OnDemandState.VZOnDemandDownloadDidStart;
                    // Unlike the other callbacks, this one is invoked from doInBackground and so
                    // runs on the worker thread.
                    if (listener != null) listener.onRecordingStarted();

                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            input.close();
                            // The returned text is discarded, since a cancelled task goes to
                            // onCancelled, which deletes the partial file.
                            return "Cancelled!";
                        }

                        // The percentage uses a long total to keep total times 100 from
                        // overflowing; 2048 of 8192 bytes gives 25. getContentLength returns -1
                        // when the length is unknown, and then no progress is published.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    return null;

                } else
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

            } catch (Exception e) {
                return e.toString();
            } finally {

                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (listener != null && !isCancelled())
                listener.onProgressUpdated(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result marks success. Any non-null message is reported as -2 without its
                // text, and an IOException raised during extraction is reported as -1. The stored
                // flag is set only after extraction returns.
                if (result == null) {
                    ZipExtractor extractor = new ZipExtractor();
                    File destDir = new File(destPath);
                    String targetFile = target.getPath();
                    extractor.extractZip(targetFile, destDir.getAbsolutePath());
                    AppEngine.putBoolean(resourceName, true);
                    downloadState = OnDemandState.VZOnDemandDownloadComplete;
                    if (listener != null) listener.onRecordingStopped();
                } else {
                    downloadState = OnDemandState.VZOnDemandDownloadFailed;
                    if (listener != null) listener.onRecordingFailed(-2, requestId);
                }
            } catch (IOException e) {
                downloadState = OnDemandState.VZOnDemandDownloadFailed;
                if (listener != null) listener.onRecordingFailed(-1, requestId);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // target is null when the task was cancelled before the output file was created; -4
            // distinguishes cancellation for the listener.
            if (target != null)
                target.delete();

            downloadState = OnDemandState.VZOnDemandDownloadCancelled;
            if (listener != null) listener.onRecordingFailed(-4, requestId);
        }
    }
}
