/*
 * Reads a media file's duration through MediaMetadataRetriever and returns it in microseconds,
 * with 0 for any failure. It also builds default parameters from entry 0 of the EffectCatalog
 * theme list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common;

import android.media.MediaMetadataRetriever;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import java.util.HashMap;

public class MediaDuration {
    public static int[] CODES = {107, 108, 111, 118, 117, 110, 109, 112, 115, 116, 113, 114};
    public static final String TAG = "MediaDuration";

    public static HashMap<String, Object> defaultParams() {
        // The cast assumes entry 0 is a HashMap; any other type throws ClassCastException. The
        // puts below change that map itself, because no new map is made.
        final HashMap<String, Object> params = (HashMap<String, Object>) EffectCatalog.getThemeMap().get(0);
        params.put("EXTERNAL_MUSIC", null);
        params.put("SEEK_VALUE", 50);
        return params;
    }

    /**
     * Returns the media duration in microseconds, or 0 if it cannot be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // The retriever reports the duration in milliseconds as a string.
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            try {
                // For example, "1500" gives 1500000. A null string also throws
                // NumberFormatException, so missing metadata gives 0.
                return 1000L * Long.parseLong(durationStr);
            } catch (NumberFormatException e) {
                return 0L;
            }
        } catch (Exception e) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            return 0L;
        }
    }
}
