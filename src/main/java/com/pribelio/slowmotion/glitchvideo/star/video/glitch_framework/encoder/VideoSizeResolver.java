/*
 * Works out the export frame size for a timeline. If the timeline has no stored size, it probes
 * every segment's metadata, takes the largest frame from whichever orientation group covers more
 * duration, rounds both sides up to a multiple of 16, clamps to codec resolution limits, and
 * stores the result back on the timeline. The width and height it exposes are swapped relative to
 * that chosen size, in both the stored and the computed branch.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class VideoSizeResolver {
    private static final String TAG = "VideoSizeResolver";
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void resolveSize(Timeline movie) {
        // A stored size is read back swapped, matching the order setSize receives below.
        if (movie.hasSize()) {
            height = movie.getWidth();
            width = movie.getHeight();//orientationSwap
        } else {
            // Order matters: padding comes before clamping, so a clamped result takes the limit
            // values exactly.
            VideoSize movieSize = chooseBestTrack(movie);
            movieSize = padToMultiple16(movieSize);
            movieSize = fitToLimits(movieSize);
            height = movieSize.width;
            width = movieSize.height;//orientationSwap
            // setSize receives the chosen width, then the chosen height, while the fields hold
            // them swapped.
            movie.setSize(height, width);
        }
    }

    private VideoSize padToMultiple16(VideoSize info) {
        if (info.width % 16 != 0) {
            // Rounds up to the next multiple of 16, e.g. 1080 becomes 1088; 1920 stays as it is.
            int newWidth = info.width + 16 - (info.width % 16);
            info.width = newWidth;
        }
        if (info.height % 16 != 0) {
            int newHeight = info.height + 16 - (info.height % 16);
            info.height = newHeight;
        }
        return info;
    }

    /**
     * Segments are split into unrotated and rotated-or-portrait groups by summed duration; ties
     * and empty timelines yield the rotated group, which is all zeros when nothing was probed.
     */
    private VideoSize chooseBestTrack(Timeline movie) {
        int size = movie.segmentCount();

        long rotate0Duration = 0;
        VideoSize rotate0Info = new VideoSize();
        long rotate90Duration = 0;
        VideoSize rotate90Info = new VideoSize();

        for (int i = 0; i < size; ++i) {
            try {
                VideoSize mediaInfo = probeVideo(movie.segmentByIndex(i).getPath());
                if (mediaInfo.rotation == 0) {
                    rotate0Duration += mediaInfo.durationMs;
                    // A candidate replaces the current best only if neither side is smaller, so
                    // ties replace it and a frame wider but shorter does not.
                    if (mediaInfo.width >= rotate0Info.width && mediaInfo.height >= rotate0Info.height) {
                        rotate0Info = mediaInfo;
                    }
                } else {
                    rotate90Duration += mediaInfo.durationMs;
                    if (mediaInfo.width >= rotate90Info.width && mediaInfo.height >= rotate90Info.height) {
                        rotate90Info = mediaInfo;
                    }
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Strictly longer unrotated duration is needed to pick that group.
        if (rotate0Duration > rotate90Duration) {
            return rotate0Info;
        } else {
            return rotate90Info;
        }
    }

    /**
     * On any failure the partly filled info is returned, with zero width, height and duration
     * where nothing was read.
     */
    private VideoSize probeVideo(String path) {
        VideoSize info = new VideoSize();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            info.durationMs = parseLongSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            int height = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int rotation = parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A 90 or 270 degree rotation swaps width and height and sets the rotated flag.
            if (rotation == 90 || rotation == 270) {
                info.height = width;//orientationSwap
                info.width = height;
                info.rotation = 1;
            } else {
                info.height = height;
                info.width = width;
                info.rotation = 0;
            }
            // Portrait frames are also flagged as rotated even with no rotation metadata.
            if (info.width < info.height) {//portrait
                if (info.rotation == 0) {
                    info.rotation = 1;
                }
            }

            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private VideoSize fitToLimits(VideoSize info) {
        // Sides are normalised to longer-first before being compared with the limits; a square
        // frame counts as portrait.
        boolean landscape = (info.width > info.height);

        int width;
        int height;

        if (landscape) {
            width = info.width;
            height = info.height;
        } else {
            width = info.height;
            height = info.width;
        }

        int maxWidth;
        int maxHeight;
        int[] resolutionLimits = CodecSupport.getResolutionLimits(AADazzleApplication.getUnSupportedFeatures());
        maxWidth = resolutionLimits[0];
        maxHeight = resolutionLimits[1];

        // Exceeding either limit replaces the size with the limits themselves, re-oriented,
        // without keeping the aspect ratio: with limits 1280 and 720, a 1088 x 1920 portrait frame
        // becomes 720 x 1280.
        if (width > maxWidth || height > maxHeight) {
            VideoSize newInfo = new VideoSize();
            if (landscape) {
                newInfo.width = maxWidth;
                newInfo.height = maxHeight;
            } else { // portrait so flip
                newInfo.width = maxHeight;
                newInfo.height = maxWidth;
            }
            newInfo.durationMs = info.durationMs;
            newInfo.rotation = info.rotation;
            return newInfo;
        } else {
            return info;
        }
    }

    /**
     * Null or non-numeric metadata gives 0, since Integer.parseInt throws NumberFormatException
     * for both.
     */
    private int parseIntSafe(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private long parseLongSafe(String num) {
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static final class VideoSize {
        int width;
        int height;
        long durationMs;
        /**
         * A 0 or 1 flag set by probeVideo, not degrees.
         */
        int rotation;
    }
}
