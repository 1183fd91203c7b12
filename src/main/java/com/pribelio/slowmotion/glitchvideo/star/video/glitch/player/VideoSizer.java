/*
 * Works out the output frame size for a timeline. If the timeline already has a size, that size is
 * reused. Otherwise each clip's metadata is read and the orientation (landscape or portrait)
 * covering more total duration is chosen. That orientation's largest clip size is rounded up to
 * multiples of 16 and capped at the maximum resolution reported by MediaValidator. The result is
 * stored back on the timeline, so later calls skip the metadata pass.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class VideoSizer {
    private int width = 0;
    private int height = 0;
    private static final String TAG = "VideoSizer";

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private static final class VideoSize {
        int width;
        int height;
        long duration;
        int rotated;
    }

    public void calculate(Timeline timeline) {
        if(timeline.hasSize()) {
            width = timeline.getWidth();
            height = timeline.getHeight();
        } else {
            VideoSize videoSize = pickDominantSize(timeline);
            videoSize = roundUpTo16(videoSize);
            videoSize = clampToSupported(videoSize);
            width = videoSize.width;
            height = videoSize.height;
            timeline.setSize(width, height);
        }
    }

    private VideoSize roundUpTo16(VideoSize size) {
        // Pads each side up to the next multiple of 16; for example 1080 becomes 1088, while 1920
        // is left unchanged.
        if(size.width % 16 != 0)
            size.width += (16 - (size.width % 16));

        if(size.height % 16 != 0)
            size.height += (16 - (size.height % 16));

        return size;
    }

    // Picks the largest size of the orientation that covers the most duration.
    private VideoSize pickDominantSize(Timeline sequence) {
        int layerCount = sequence.segmentCount();

        long landscapeDuration = 0, portraitDuration = 0;
        VideoSize dominantLandscapeSize = new VideoSize();
        VideoSize dominantPortraitSize = new VideoSize();
        VideoSize selectedSize = null;

        for (int index = 0; index < layerCount; index++) {
            try {
                Clip nextClip = sequence.segmentByIndex(index);
                String srcFilePath = nextClip.getPath();
                VideoSize candidate = readMetadata(srcFilePath);

                // rotated is 1 for any clip that is displayed taller than wide, so "landscape"
                // here also includes square clips.
                if (candidate.rotated == 0) {
                    landscapeDuration += candidate.duration;
                    // A size wins only if both sides are at least as large as the current best; on
                    // ties the later clip wins.
                    if (candidate.width >= dominantLandscapeSize.width && candidate.height >= dominantLandscapeSize.height)
                        dominantLandscapeSize = candidate;
                } else {
                    portraitDuration += candidate.duration;
                    if (candidate.width >= dominantPortraitSize.width && candidate.height >= dominantPortraitSize.height)
                        dominantPortraitSize = candidate;
                }
            } catch (IndexOutOfBoundsException | NullPointerException e){
                e.printStackTrace();
            }
        }

        // Equal durations, including a timeline with no readable clips, select the portrait size;
        // if no portrait clip was seen, that size is 0 × 0.
        if (landscapeDuration > portraitDuration)
            selectedSize = dominantLandscapeSize;
        else
            selectedSize = dominantPortraitSize;

        return selectedSize;
    }

    private VideoSize readMetadata(String filePath) {
        VideoSize videoSize = new VideoSize();

        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            // Unparsable or missing metadata becomes 0 through the parse helpers.
            videoSize.duration = parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            int candidateHeight = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int candidateWidth = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int candidateAngle = parseIntOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A 90° or 270° rotation swaps the stored sides, so width and height describe the
            // picture as displayed.
            if(candidateAngle == 90 || candidateAngle == 270) {
                videoSize.height = candidateWidth;
                videoSize.width = candidateHeight;
                videoSize.rotated = 1;
            } else {
                videoSize.rotated = 0;
                videoSize.height = candidateHeight;
                videoSize.width = candidateWidth;
            }
            // Any clip taller than wide counts as portrait, rotated or not.
            if (videoSize.width < videoSize.height) {
                videoSize.rotated = 1;
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoSize;
    }

    private VideoSize clampToSupported(VideoSize sourceSize) {
        // Square sizes count as portrait here.
        boolean isLandscape = (sourceSize.width > sourceSize.height);

        int settingsWidth = 0;
        int settingsHeight = 0;

        if (isLandscape) {
            settingsWidth = sourceSize.width;
            settingsHeight = sourceSize.height;
        } else {
            settingsWidth = sourceSize.height;
            settingsHeight = sourceSize.width;
        }

        // The limit is read as the long side in maxRes[0] and the short side in maxRes[1]. For a
        // portrait 1088 × 1920, the values compared are 1920 against maxRes[0] and 1088 against
        // maxRes[1].
        int[] maxRes = MediaValidator.getMaxResolution(AADazzleApplication.getUnSupportedFeatures());
        if (settingsWidth > maxRes[0] || settingsHeight > maxRes[1]) {
            VideoSize candidate = new VideoSize();
            // When over the limit, both sides are replaced by the maximum for that orientation
            // rather than scaled together.
            if (isLandscape) {
                candidate.width = maxRes[0];
                candidate.height = maxRes[1];
            } else {
                candidate.width = maxRes[1];
                candidate.height = maxRes[0];
            }
            candidate.duration = sourceSize.duration;
            candidate.rotated = sourceSize.rotated;
            sourceSize = candidate;
        }

        return sourceSize;
    }

    private int parseIntOrZero(String str) {
        int value = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so missing metadata
            // yields 0.
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    private long parseLongOrZero(String str) {
        long value = 0;
        try {
            value = Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }
}
