/*
 * Reads a media file's bitrate from its metadata, and picks a target bitrate from a frame's
 * shorter side.
 */
package com.obnevex.multimedia.utils;

import android.media.MediaMetadataRetriever;

public class MediaBitrate {
    public static int getBitrate(String path) {
        int bitrate = 0;

        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            String metaKeyValue = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            metaRetriever.release();
            try{
                // A missing or non-numeric value makes parseInt throw, which gives 0; failures in
                // setDataSource are swallowed by the outer catch and also return 0.
                bitrate = Integer.parseInt(metaKeyValue);
            }catch (NumberFormatException nfe) {
                bitrate = 0;
            }
        }catch (Exception exc) {

            }

            return  bitrate;

    }

    public static int getBitrateForResolution(int width, int height) {
        // The shorter side picks the tier, so 1920x1080 and 1080x1920 both land in the 1080 tier
        // and return 8388621.
        int resolution = ( width < height) ? width : height;

        if (resolution >= 2160) {
            return 16777216;    // 2160p
        }

        if (resolution >= 1080) {
            return 8388621;    // 1080p
        }

        if (resolution >= 720) {
            return 5242896;    // 720p
        }

        return 2621446;     // below 720p
    }
}
