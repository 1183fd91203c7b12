/*
 * Updates a user's profile picture on the feed server and reports the result through
 * UploadCallback. UploadTask sends an already hosted picture URL together with the user id.
 * uploadUserImage prepares an S3 transfer listener that routes transfer errors to the same
 * callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.feed;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class VideoUploader {
    private static final String TAG = "VideoUploader";

    /**
     * Declared as a static nested class, so it holds no reference to the outer uploader.
     */
    private static final class UploadTask extends AsyncTask<String, Void, Boolean> {
        private UploadCallback callback;

        @Override
        protected Boolean doInBackground(String... params) {
            return upload(params);
        }

        UploadTask(UploadCallback callback) {
            this.callback = callback;
        }

        protected Boolean upload(String... params) {
            // params are the picture URL and the user id, both URL-encoded.
            if (HttpUtils.fetchRawText("https://android.videoapp.example/feed/changeuserdp.php?userdpurl=" + Uri.encode(params[0]) + "&userid=" + Uri.encode(params[1])) != null) {
                // The callback runs inside doInBackground, so it is called on the worker thread,
                // not the main thread.
                this.callback.onUploadComplete();
            } else {
                this.callback.onError("failed to upload image");
            }
            // The return value is true on both branches; the outcome travels only through the
            // callback.
            return true;
        }
    }

    public interface UploadCallback {
        void onError(String message);

        void onUploadComplete();
    }

    public void uploadUserImage(Context context, String userId, String filePath, final UploadCallback callback) {
        TransferListener listener = new TransferListener() {
            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
                // Transfer errors reuse the task's fixed failure message; the progress and state
                // changes below are ignored.
                callback.onError("failed to upload image");
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onStateChanged(int id, TransferState state) {
            }
        };
    }
}
