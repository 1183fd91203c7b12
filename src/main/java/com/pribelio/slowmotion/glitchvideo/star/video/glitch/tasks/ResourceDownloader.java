package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.ZipDownloadTask;

/**
 * Single shared instance that remembers the last download's bucket, zip URL and theme name so it
 * can be restarted.
 */
public class ResourceDownloader {

    private ZipDownloadTask downloadTask;
    private static ResourceDownloader instance;
    private String bucket  = "";
    private String zipUrl  = "";
    private String themeName  = "";
    private boolean resumable = false;


    public static ResourceDownloader getInstance() {

        // Created on first call and reused afterwards.
        if(instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }


    public void startDownload(String bucket, String zipUrl, String themeName) {
        Log.d("ResourcesDownloadTask", "startResourceDownloadTask: ");
        this.bucket = bucket;
        this.zipUrl = zipUrl;
        this.themeName = themeName;

        downloadTask = new ZipDownloadTask();
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucket, zipUrl, themeName);
    }


    public void setDownloadListener(ZipDownloadTask.ZipDownloadListener listener) {
        // Attaches only to the current task. A task created later by restartDownload does not get
        // it from here, so call this again after restarting.
        if(downloadTask != null) {
            downloadTask.setListener(listener);
        }
    }


    public void restartDownload() {
        // Restarts only if startDownload has stored all three values.
        if(!(bucket.equals("") || zipUrl.equals("") || themeName.equals(""))) {
             downloadTask = new ZipDownloadTask();
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucket, zipUrl, themeName);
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
