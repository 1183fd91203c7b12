/*
 * Copies one file, passed as the first execute argument, into a new video file from
 * GlitchStarUtils on a background thread. It then asks the media scanner to index that file and
 * reports the new path, or a failure, to a TaskCallback on the UI thread. doInBackground delegates
 * to runInBackground and onPostExecute delegates to onResult, so subclasses can override those two
 * hooks. outputPath is set only after the copy succeeds, and it is the value onTaskCompleted
 * receives.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFileTask extends AsyncTask<String, String, Boolean>  {

    private TaskCallback listener;
    private Context context;
    private String outputPath;

    public CopyFileTask(Context context, TaskCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }

    /**
     * After a successful copy the method waits half a second before returning true. An interrupt
     * during that wait is logged and the copy still counts as a success.
     */
    protected Boolean runInBackground(String... input) {
        if (!copyToTempFile(input[0]))
            return false;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A null listener, whether passed to the constructor or cleared by cancelCopy, makes the call
     * throw. That exception is caught, so the result is dropped.
     */
    protected void onResult(Boolean result) {
        try {
            if (result)
                listener.onTaskCompleted(outputPath);
            else
                listener.onTaskFailed();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any exception, including a failure to create the target file, returns false and leaves
     * outputPath unset.
     */
    private boolean copyToTempFile( String input) {
        try {
            File outputTempFile = GlitchStarUtils.newVideoFile(context);
            String output = outputTempFile.getAbsolutePath();
            if (!copyFile(input, output)) {
                return false;
            }
            // This is assigned only after copyFile succeeds, so a failed copy never exposes a
            // partial file's path.
            outputPath = outputTempFile.getAbsolutePath();
            GlitchStarUtils.scanMediaFile(outputTempFile.getAbsolutePath());
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Streams the file in 1 KB chunks until read returns -1 at end of file. Both streams are
     * closed on success and again in finally, where closeQuietly skips null streams and ignores
     * any error.
     */
    private boolean copyFile(String onInputPath, String onOutputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(onInputPath);
            out = new FileOutputStream(onOutputPath);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
            return true;
        }  catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * cancel(true) may interrupt the worker, including during the half-second sleep. Clearing the
     * listener and the context releases the references the task holds.
     */
    public void cancelCopy() {
        cancel(true);
        if (listener != null)
            listener = null;
        if (context != null)
            context = null;
    }
}
