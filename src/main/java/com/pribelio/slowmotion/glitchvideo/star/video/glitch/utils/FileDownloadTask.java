/*
 * Downloads one file from a URL into the shared video directory on a background thread and reports
 * percentage progress, then success or error, to a listener. doInBackground hands off to
 * downloadFile, which streams into a sibling file with a "temp" suffix and renames it to the final
 * name once the stream ends. Because of that, a file already under the final name counts as
 * finished and is returned early. Cancelling clears the listener before stopping the task, so no
 * further callbacks reach it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Nullable, and cleared by cancelDownload; every callback checks it for null before use.
     */
    private FileDownloadListener listener;
    private boolean isCompleted = false;

    public FileDownloadTask(FileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    protected Boolean downloadFile(String... params){
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        File file = null;
        File tempFile = null;

        try {
            // The same string both builds the request URL and supplies the local file name; an
            // empty params array throws here and the catch turns it into false.
            String videoUrl = params[0];
            URL url = new URL(HttpUtils.resolve(GlitchStarUtils.getFlavourPath(AADazzleApplication.getAppContext(), videoUrl)));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            connection.getResponseCode();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();


            File vidDirectory = new File(GlitchStarUtils.recommendedVideosDir);
            if (!vidDirectory.exists()) {
                vidDirectory.mkdirs();
            }

            // The name is everything after the last slash, e.g. ".../clips/a.mp4" gives "a.mp4";
            // with no slash, lastIndexOf is -1 and the whole string is used.
            String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
            file = new File(vidDirectory.getPath() + File.separator + filename);
            tempFile = new File(vidDirectory.getPath() + File.separator + filename + "temp");

            // Returning early still runs the finally block, so the stream is closed and the
            // connection dropped.
            if (file.exists()) {
                return true;
            }
            // Removes a partial temp file left by an earlier interrupted run before writing anew.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            output = new FileOutputStream(tempFile, false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per chunk, and the partial temp file is removed so
                // it is not reused.
                if (isCancelled()) {
                    input.close();
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                    return false;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // total is a long, so the multiply cannot overflow before the divide: 2048 of
                    // 8192 bytes gives 2048*100/8192 = 25.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            // The final name appears only after every byte has been written, which is what makes
            // the exists check above a completion test.
            tempFile.renameTo(file);
            return true;

        } catch (Exception e) {
            // Any failure removes the partial temp file so the next attempt starts from zero.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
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
                connection.disconnect();
        }
    }

    /**
     * Clearing the listener first makes progress updates still queued find null and be dropped;
     * cancel(true) interrupts the worker, and the loop's isCancelled check ends it.
     */
    public void cancelDownload() {
        listener = null;
        this.cancel(true);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (listener != null) {
            listener.onProgressUpdate(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After cancellation AsyncTask skips onPostExecute, so false here means a failed download
        // rather than a cancel.
        if (listener != null) {
            if (result) {
                listener.onVideoDownloadComplete();
            } else {
                listener.downloadError("Error");
            }
        }
    }


    public interface FileDownloadListener {
        void onVideoDownloadComplete();
        void downloadError(String error);
        void onProgressUpdate(int percent);
    }
}
