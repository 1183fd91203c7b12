/*
 * Builds the video metadata, streams the chosen URI to YouTube through the client's resumable
 * media uploader and turns its progress states into UploadListener calls. A static listener must
 * be set with setListener before upload runs, because upload reads it once and then uses it from
 * the progress callback and on completion or error.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Uploads a video to the signed-in user's YouTube channel and reports to the listener the upload
 * screen sets. When the account needs the user's consent, the consent intent is broadcast locally
 * under "com.obnevex.vizmato" for the upload screen to open.
 */
public class VideoUploader {

    private static UploadListener sListener;

    public static void setListener(UploadListener listener) {
        sListener = listener;
    }

    static void upload(Context context, YouTube youTube, Uri video, String title, String description, List<String> tags) {
        // The listener is copied into a final local, so the progress callback and the completion
        // call all use the same listener even if setListener is called again during the upload.
        final UploadListener listener = sListener;
        InputStream stream = null;
        try {
            Video metadata = new Video()
                    .setSnippet(new VideoSnippet().setTitle(title).setDescription(description).setTags(tags))
                    .setStatus(new VideoStatus().setPrivacyStatus("public"));
            stream = context.getContentResolver().openInputStream(video);
            InputStreamContent content = new InputStreamContent("video/*", stream);
            // The declared length comes from videoLength and is -1 when the provider returns a
            // row-less cursor.
            content.setLength(videoLength(context, video));

            // Only the snippet and status parts are sent, and those are the two parts the metadata
            // fills in.
            YouTube.Videos.Insert insert = youTube.videos().insert(Arrays.asList("snippet", "status"), metadata, content);
            insert.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    if (uploader.getUploadState() == MediaHttpUploader.UploadState.INITIATION_STARTED)
                        listener.onUploadStarted();
                    else if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS)
                        listener.onProgress((int) (uploader.getProgress() * 10000));
                }
            });
            insert.execute();
            // execute blocks until the whole upload has finished, so completion is reported only
            // after that.
            listener.onUploadComplete();
        } catch (UserRecoverableAuthIOException e) {
            // This catch has to come before the IOException catch, because the consent exception
            // is a subclass of IOException.
            Intent consent = new Intent("com.obnevex.vizmato");
            consent.putExtra("com.obnevex.vizmato", e.getIntent());
            LocalBroadcastManager.getInstance(context).sendBroadcast(consent);
        } catch (IOException e) {
            // The reason string is the exception's class name and its message.
            listener.onError(String.valueOf(e));
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The size in bytes a content URI's provider reports, or the file's size for a file URI.
     */
    private static long videoLength(Context context, Uri video) {
        Cursor cursor = context.getContentResolver().query(video, new String[]{OpenableColumns.SIZE}, null, null, null);
        // A null cursor means no provider answered the query, so the path is read as a file on
        // disk.
        if (cursor == null)
            return new File(video.getPath()).length();
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
