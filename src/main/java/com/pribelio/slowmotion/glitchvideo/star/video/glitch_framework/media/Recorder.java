package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

/**
 * A download job for an on-demand asset (theme, audio clip or sticker zip), made by a
 * ModeResolver. startDownload starts the download, cancelDownload cancels it.
 */
public interface Recorder {
    void setRecorderListener(RecorderListener listener);

    void startDownload();

    void cancelDownload();

    interface RecorderListener {
        void onRecordingStarted();

        /**
         * Percent downloaded.
         */
        void onProgressUpdated(int progress);

        /**
         * The zip is downloaded and unpacked.
         */
        void onRecordingStopped();

        /**
         * The job failed: -1 unpacking, -2 download or HTTP error, -4 cancelled; requestId is the
         * asset's code.
         */
        void onRecordingFailed(int errorCode, int requestId);
    }
}
