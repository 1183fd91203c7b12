package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

@SuppressWarnings("unused")
public class MediaDeleter {
    /**
     * A GIF is deleted through its image URI; any other path through its video URI. All
     * exceptions are swallowed.
     */
    public static void deleteMedia( String path, Context context) {
        Uri contentUri;
        try {
            if (GlitchStarUtils.isGif(path)) {
                contentUri = GlitchStarUtils.getImageUri(path, context);
            } else {
                int videoId = GlitchStarUtils.getVideoId(path, context);
                contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
            }
            // A null URI means nothing is deleted.
            if (contentUri == null) return;
            context.getContentResolver().delete(contentUri, null, null);
        } catch (Exception e) {
        }
    }
}
