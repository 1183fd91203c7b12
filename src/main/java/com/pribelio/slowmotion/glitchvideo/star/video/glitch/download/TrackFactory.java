/*
 * Builds download tasks for audio tracks from export settings, deriving the destination path and a
 * name key from the track id. isDownloaded checks a stored flag under that same key.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.download;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;

import java.io.File;

public class TrackFactory {
    private static final String TAG = "TrackFactory";

    public DownloadTask createTrack(ExportSettings track) {
        DownloadTask task = new DownloadTask();
        task.configure(track.getDownloadUrl(), track.getTitle(), buildFilePath(track), buildFileName(track), track.getId());
        return task;
    }

    public static String buildFilePath(ExportSettings track) {
        // Example: folder "pop" and id 42 give the base path followed by pop, a separator and
        // 42.mp3; no separator is inserted between the base and the folder.
        return EffectResources.getViztunesDownloadPath() + track.getFolderName() + File.separator + track.getId() + ".mp3";
    }

    public boolean isDownloaded(ExportSettings track) {
        return AppEngine.getBoolean(buildFileName(track));
    }

    /**
     * This is also the key isDownloaded reads, so the two must stay in step.
     */
    private String buildFileName(ExportSettings track) {
        return "Viztunes_" + track.getId();
    }
}
