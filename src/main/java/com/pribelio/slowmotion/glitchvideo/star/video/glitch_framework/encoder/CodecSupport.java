/*
 * Decides whether a video file can be handled at the allowed sizes, with flags in maxRes choosing
 * the size caps. checkCodecSupport filters by extension and reads width and height through
 * MediaMetadataRetriever. It returns an empty list when the video fits the main cap, or a single
 * code otherwise. canDecodeWithSurface opens the first video track with MediaExtractor and starts
 * and stops a decoder on the given Surface. It then checks the track size against the main cap.
 * Both paths compare the longer and shorter edges, so portrait and landscape video are treated
 * alike.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class CodecSupport {

    private static final String TAG = "CodecSupport";

    /**
     * Each cap is {longer edge, shorter edge}; the pickers return these shared arrays.
     */
    private static final int[] SIZE_SD = new int[]{640, 480};

    private static final int[] SIZE_HD = new int[]{1280, 720};

    private static final int[] SIZE_FULL_HD = new int[]{1920, 1088};


    /**
     * The result holds at most one code. Code 2 is a wrong extension or unreadable size, 4 is a
     * read that throws, 5 misses the main cap but fits the fallback, and 1 misses both. Example:
     * 1080x1920 with maxRes holding 4 but not 5 or 8 misses 1280x720 but fits 1920x1088, so the
     * result is 5.
     */
    public static ArrayList<Integer> checkCodecSupport(String path, ArrayList<Integer> maxRes) {

        ArrayList<Integer> result = new ArrayList<>();

        String ext = GlitchStarUtils.getFileExtension(path);

        // Only mp4, mov and 3gp, in any letter case, go on; other extensions return code 2 without
        // opening the file.
        if (!ext.equalsIgnoreCase("mp4")
                && !ext.equalsIgnoreCase("mov")
                && !ext.equalsIgnoreCase("3gp")) {
            result.add(2);
            return result;
        }

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever is released before rethrowing, so the outer catch records code 4
                // without leaving it open.
                retriever.setDataSource(path);
            } catch (Exception e) {
                retriever.release();
                throw e;
            }

            int width = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int height = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            retriever.release();

            // Missing or non-numeric metadata comes back as 0 from extractIntMetadata and so ends
            // here as code 2.
            if (width <= 0 || height <= 0) {
                result.add(2);
            } else {
                try {
                    // A null maxRes makes both fit checks return false, so it gives code 1.
                    if (!fitsResolutionLimits(width, height, maxRes)) {
                        if (fitsFallbackLimits(width, height, maxRes)) {
                            result.add(5);
                        } else {
                            result.add(1);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.add(4);
        }

        return result;
    }

    private static int extractIntMetadata(MediaMetadataRetriever retriever, int key) {
        try {
            // extractMetadata may return null, and parseInt then throws, so the value falls back
            // to 0.
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Example: 1280x720 with maxRes lacking 4 is tested against 1920x1088 and passes; with both 4
     * and 5 present it is tested against 640x480 and fails. A null maxRes is caught and counts as
     * not fitting.
     */
    private static boolean fitsResolutionLimits(int width, int height, ArrayList<Integer> maxRes) {
        int longestEdge = (width > height) ? width : height;
        int shortEdge = (width < height) ? width : height;

        try {
            int[] mResLimit = getResolutionLimits(maxRes);
            return longestEdge <= mResLimit[0]
                    && shortEdge <= mResLimit[1];
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Same edge test, but the caps come from flags 8 and 9.
     */
    private static boolean fitsFallbackLimits(int width, int height, ArrayList<Integer> maxRes) {
        int longestEdge = (width > height) ? width : height;
        int shortEdge = (width < height) ? width : height;

        try {
            int[] mResLimit = getFallbackLimits(maxRes);
            return longestEdge <= mResLimit[0]
                    && shortEdge <= mResLimit[1];
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Picks the largest resolution not excluded by the flags in the given list.
     *
     * @return maximum resolution
     */
    public static int[] getResolutionLimits(ArrayList<Integer> maxRes) {
        // Flags are checked in order, so 4 alone gives HD, 4 with 5 gives SD, and 5 without 4
        // still gives Full HD.
        if (!maxRes.contains(4)) {
            return SIZE_FULL_HD;
        } else if (!maxRes.contains(5)) {
            return SIZE_HD;
        } else return SIZE_SD;
    }

    private static int[] getFallbackLimits(ArrayList<Integer> maxRes) {
        if (!maxRes.contains(8)) {
            return SIZE_FULL_HD;
        } else if (!maxRes.contains(9)) {
            return SIZE_HD;
        } else return SIZE_SD;
    }

    /**
     * Returns true when there is no video track, false on any exception, and otherwise whether the
     * track fits the main cap. Only lower-case .mp4 and .mov endings pass the first test.
     */
    public static boolean canDecodeWithSurface(String path, Surface decoderSurface, ArrayList<Integer> maxRes) {
        if (!(path.endsWith(".mp4") || path.endsWith(".mov"))) return false;

        MediaCodec mediaCodec = null;
        MediaExtractor mEx = null;

        try {
            mEx = new MediaExtractor();
            mEx.setDataSource(path);

            MediaFormat mFo = null;
            int trackIndex = findTrackIndex(mEx, "video/");
            if (trackIndex > -1) {
                mFo = mEx.getTrackFormat(trackIndex);
            }
            if (trackIndex > -1) {
                // A decoder that cannot be created or started for this format and Surface throws,
                // and the catch returns false.
                mediaCodec = CodecFactory.createDecoder(mFo, decoderSurface);
                mediaCodec.start();
            }
            if (trackIndex > -1) {
                mediaCodec.stop();
                mediaCodec.release();
                // already released, so the cleanup below must not touch it again
                mediaCodec = null;
            }
            if (trackIndex > -1) {
                // The size comes from the track format; a missing width or height key throws,
                // which also gives false.
                return fitsResolutionAfterCodec(mFo.getInteger(MediaFormat.KEY_WIDTH), mFo.getInteger(MediaFormat.KEY_HEIGHT), maxRes);
            } else return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            if (mEx != null) {
                mEx.release();
            }
        }
    }

    private static boolean fitsResolutionAfterCodec(int width, int height, ArrayList<Integer> maxRes) {
        int longestEdge = (width > height) ? width : height;
        int shortEdge = (width < height) ? width : height;

        try {
            int[] mResLimit = getResolutionLimits(maxRes);
            return longestEdge <= mResLimit[0]
                    && shortEdge <= mResLimit[1];
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Returns the first index whose MIME type starts with contentType, or -1. A track without a
     * MIME string throws, and canDecodeWithSurface turns that into false.
     */
    private static int findTrackIndex(MediaExtractor mEx, String contentType) {
        int trackCount = mEx.getTrackCount();

        for (int index = 0; index < trackCount; ++index) {
            String mimeType = mEx.getTrackFormat(index).getString(MediaFormat.KEY_MIME);

            if (mimeType.startsWith(contentType)) {
                return index;
            }
        }

        return -1;
    }
}
