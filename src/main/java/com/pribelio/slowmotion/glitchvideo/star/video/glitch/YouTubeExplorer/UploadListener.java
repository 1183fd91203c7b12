package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

/**
 * Progress and result of a video upload, reported by VideoUploader to the upload screen. Progress
 * is in hundredths of a percent (0 to 10000). A callback may throw to cancel the upload, which
 * then ends with onError.
 */
public interface UploadListener {
    void onUploadStarted();

    void onProgress(int progress);

    void onProcessingProgress(int progress);

    void onUploadComplete();

    void onError(String reason);
}
