package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

@SuppressWarnings("unused")
public class MediaDeleter {
    /**
     * A GIF is deleted through its image URI; any other path goes through a playlist URI built
     * from its video id. All exceptions are swallowed.
     */
    public static void deletePlaylist( String path, Context context) {
        Uri contentUri;
        try {
            if (GlitchStarUtils.isGif(path)) {
                contentUri = GlitchStarUtils.getImageUri(path, context);
            } else {
                int playListId = GlitchStarUtils.getVideoId(path, context);
                contentUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playListId);
            }
            // A null URI means nothing is deleted.
            if (contentUri == null) return;
            context.getContentResolver().delete(contentUri, null, null);
        } catch (Exception e) {
        }
    }
}
