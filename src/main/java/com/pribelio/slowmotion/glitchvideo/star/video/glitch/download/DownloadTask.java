/*
 * Streams one HTTP response into a file on a pool thread and reports each stage through report,
 * which posts to the main thread. start and DownloadStore.releaseAll share the volatile flags.
 * running blocks a second run while one is active, stopped ends the copy loop and silences
 * reports, and finished keeps a completed task from running again. A stopped task stays in
 * DownloadStore so it can be started again; a completed or failed task is removed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (a music track) to its path on DownloadStore's threads. The listener hears,
 * on the main thread: onDownloadStarted(id) when data starts, onDownloadProgress(percent, id) as it
 * arrives, onDownloadComplete(id) when the file is complete (and marked downloaded under its file name
 * in AppEngine), and onDownloadFailed(code, id) on failure
 * (-1 write error, -2 server error). DownloadStore.releaseAll stops a running download without a
 * report; start() begins it again.
 */
public class DownloadTask implements Runnable {

    public interface SelectionListener {
        void onDownloadStarted(int id);

        void onDownloadProgress(int progress, int id);

        void onDownloadComplete(int id);

        void onDownloadFailed(int code, int id);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private String path;
    private String fileName;
    private int id;
    private SelectionListener listener;
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile boolean finished;

    public void configure(String url, String title, String path, String fileName, int id) {
        this.url = url;
        this.path = path;
        this.fileName = fileName;
        this.id = id;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** Registers the task with DownloadStore and begins the download. */
    public void prepare() {
        DownloadStore.add(this);
        start();
    }

    /** Begins the download unless it is running or done. */
    public synchronized void start() {
        // start is synchronized so two calls cannot both pass this check. stopped is cleared so a
        // resumed run copies again.
        if (running || finished)
            return;
        running = true;
        stopped = false;
        DownloadStore.execute(this);
    }

    void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        File target = new File(path);
        HttpURLConnection connection = null;
        // The failure code is -2 until the server answers 200, then -1 once writing begins, so a
        // read or write error after that point reports -1.
        int code = -2;
        try {
            connection = (HttpURLConnection) new URL(HttpUtils.resolve(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any other response skips the copy and ends as a failure with -2; the file is deleted
            // below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                long length = connection.getContentLength();
                File dir = target.getParentFile();
                if (dir != null)
                    dir.mkdirs();
                code = -1;
                InputStream in = connection.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        report(0, 0);
                        byte[] buffer = new byte[8192];
                        long total = 0;
                        int count;
                        int lastPercent = 0;
                        // stopped is checked before every read, so a stop takes effect after at
                        // most one more 8192-byte buffer.
                        while (!stopped && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            total += count;
                            // Example: 1,000,000 of 2,000,000 bytes gives 50. Without a
                            // Content-Length (-1) the percent stays 0, so no progress events are
                            // sent.
                            int percent = length > 0 ? (int) (total * 100 / length) : 0;
                            // Only changes in the whole percent are posted, so a file sends at
                            // most about 100 progress events.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                report(1, percent);
                            }
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                // A stopped copy falls through with finished false, so the partial file is deleted
                // and nothing is reported.
                if (!stopped) {
                    // the flag TrackFactory.isDownloaded reads
                    AppEngine.putBoolean(fileName, true);
                    finished = true;
                    report(2, 0);
                    // The finally block still runs after this return, and it keeps the file
                    // because finished is already true.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
            // A run that did not finish, whether it failed or was stopped, leaves no partial file
            // behind.
            if (!finished)
                target.delete();
            // Cleared only here, so a start() called while this run is still ending returns
            // without queueing a second run.
            running = false;
        }
        if (stopped)
            return;
        // Removed before the failure is reported, so a later startDownload(context, true) does not
        // retry it.
        DownloadStore.remove(this);
        report(3, code);
    }

    /**
     * Event 0 is started, 1 progress, 2 complete and 3 failed. The listener is read when the
     * posted runnable runs on the main thread, not when the event happens.
     */
    private void report(final int event, final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                switch (event) {
                    case 0:
                        listener.onDownloadStarted(id);
                        break;
                    case 1:
                        listener.onDownloadProgress(value, id);
                        break;
                    case 2:
                        // On completion the task leaves the store on the main thread, just before
                        // the listener hears of it.
                        DownloadStore.remove(DownloadTask.this);
                        listener.onDownloadComplete(id);
                        break;
                    default:
                        listener.onDownloadFailed(value, id);
                        break;
                }
            }
        });
    }
}
