package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class VideoUploader$1 {
    final VideoUploader uploader;
    final String objectKey;
    final VideoUploader.UploadCallback callback;
    final String filePath;

    VideoUploader$1(VideoUploader uploader, String objectKey, VideoUploader.UploadCallback callback, String filePath) {
        this.uploader = uploader;
        this.objectKey = objectKey;
        this.callback = callback;
        this.filePath = filePath;
    }

    /**
     * Every transfer failure reaches the callback with the same fixed message. The exception is
     * only printed.
     */
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
        this.callback.onError("failed to upload image");
    }

    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }

    public void onStateChanged(int id, TransferState state) {
    }
}
