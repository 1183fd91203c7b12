package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ZipDownloadTask;

/**
 * Single shared instance that remembers the last three URLs so a download can be restarted.
 */
public class ResourceDownloader {

    private ZipDownloadTask downloadTask;
    private static ResourceDownloader instance;
    private String firstUrl  = "";
    private String secondUrl  = "";
    private String thirdUrl  = "";
    private boolean resumable = false;


    public static ResourceDownloader getInstance() {

        // Created on first call and reused afterwards.
        if(instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }


    public void startDownload(String x, String y, String z) {
        Log.d("ResourcesDownloadTask", "startResourceDownloadTask: ");
        this.firstUrl = x;
        this.secondUrl = y;
        this.thirdUrl = z;

        downloadTask = new ZipDownloadTask();
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, x, y, z);
    }


    public void setDownloadListener(ZipDownloadTask.ZipDownloadListener listener) {
        // Attaches only to the current task. A task created later by restartDownload does not get
        // it from here, so call this again after restarting.
        if(downloadTask != null) {
            downloadTask.setListener(listener);
        }
    }


    public void restartDownload() {
        // Restarts only if startDownload has stored all three URLs.
        if(!(firstUrl.equals("") || secondUrl.equals("") || thirdUrl.equals(""))) {
             downloadTask = new ZipDownloadTask();
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, firstUrl, secondUrl, thirdUrl);
        }
    }


    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }


    public void cancelDownload() {
        // Cancels the current task and drops the reference. A later resumeDownload
        // starts a new task from the stored URLs.
        if(downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = null;
    }


    public void resumeDownload() {
        // Starts a new task only when no task is referenced, for example after cancelDownload.
        if(downloadTask == null) {
            restartDownload();
        }
    }



}
