/*
 * Builds a video description and a PNG preview for a video file. updateVideoDescription first asks
 * VideoFrameExtractor for size, duration and the frame at the description's start time; if that
 * throws or yields no frame, updateThumbnailFallback gets the same data from
 * MediaMetadataRetriever. The frame is then scaled to fit the preview rect and written to a
 * timestamp-named file in the thumbnail directory, and getVZVideoDescription wraps this, returning
 * null when no preview path was set.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.obnevex.cinema.decode.VideoFrameExtractor;

import java.io.FileOutputStream;
import java.io.IOException;

class VZVideoDescriptionBuilder extends VZMediaDescriptionBuilder {
    private Rect mRect;
    private String mMediaLocation;

    VZVideoDescriptionBuilder(VZThumbnailProperty property, Rect aRect, String location) {
        super(property);
        mMediaLocation = location;
        mRect = aRect;
    }

    @Override
    public void setMediaLocation(String location){
        mMediaLocation = location;
    }

    @Override
    public void fitPreviewToRect(Rect rect) {
        mRect = rect;
    }

    /**
     * The preview path stays null only when an exception escapes before it is assigned; a failed
     * write after that point still leaves the path set, with preview sizes at their defaults.
     */
    VZVideoDescription getVZVideoDescription(){
        VZVideoDescription videoDescription = new VZVideoDescription();
        updateVideoDescription(videoDescription);
        if(videoDescription.mPreviewLocation == null)
            return null;
        else
            return videoDescription;
    }

    /**
     * Durations arrive in milliseconds and are stored as whole seconds, e.g. 83500 becomes 83; a
     * missing or non-numeric value gives 0. Any other failure releases the retriever and returns
     * null.
     */
    private Bitmap updateThumbnailFallback(VZVideoDescription videoDescription) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mMediaLocation);
            int height = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int width = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int rotation = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Width and height are stored as displayed, so a 1920x1080 stream with rotation 90 is
            // recorded as 1080 wide and 1920 high.
            if (rotation == 90 || rotation == 270) {
                videoDescription.mWidth = height;
                videoDescription.mHeight = width;
            } else {
                videoDescription.mWidth = width;
                videoDescription.mHeight = height;
            }
            String extractedValue;
            extractedValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                videoDescription.mDuration = Long.parseLong(extractedValue)/1000;
            } catch (NumberFormatException e) {
                videoDescription.mDuration = 0;
                e.printStackTrace();
            }
            // The retriever is released before the frame is returned; the catch releases it when
            // an earlier step fails.
            Bitmap thumb = retriever.getFrameAtTime(videoDescription.getVideoStartTime());
            retriever.release();
            return thumb;
        } catch (Exception e) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Fills the description in place; every exception is caught and printed, so callers see
     * failure only through fields left unset.
     */
    void updateVideoDescription(VZVideoDescription videoDescription) {
        try {
            videoDescription.mLocation = mMediaLocation;
            Bitmap thumb;
            VideoFrameExtractor videoFrameExtractor = null;
            try {
                videoFrameExtractor = new VideoFrameExtractor();
                videoFrameExtractor.open(mMediaLocation);
                videoDescription.mWidth = videoFrameExtractor.getWidth();
                videoDescription.mHeight = videoFrameExtractor.getHeight();
                videoDescription.mDuration = videoFrameExtractor.getDurationMs()/1000;
                thumb = videoFrameExtractor.getFrameAt(videoDescription.getVideoStartTime());
                videoFrameExtractor.release();
                // Clearing the reference after release keeps the catch below from releasing it a
                // second time when the null-frame check throws.
                videoFrameExtractor = null;
                if (thumb == null)
                    throw new NullPointerException("Null thumbnail");
            } catch (Exception e) {
                if (videoFrameExtractor != null) {
                    try {
                        videoFrameExtractor.release();
                    } catch (Exception ignored) {
                    }
                }
                // The fallback overwrites width, height and duration and may return null; a null
                // frame makes cropThumbnail return null, compress then throws, and the rethrown
                // IllegalArgumentException ends the method with only the path set.
                thumb = updateThumbnailFallback(videoDescription);
            }
            Bitmap cropped = VZThumbnailCreator.cropThumbnail(thumb, mRect);
            videoDescription.mPreviewLocation = (mThumbnailProperty.THUMBNAIL_DIRECTORY
                    + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                out = new FileOutputStream(videoDescription.mPreviewLocation);
                cropped.compress(Bitmap.CompressFormat.PNG, VZThumbnailProperty.THUMBNAIL_QUALITY, out);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing skips the preview size and recycle steps below; the outer catch
                // absorbs it.
                throw new IllegalArgumentException("invalid pic");
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            videoDescription.mPreviewHeight = cropped.getHeight();
            videoDescription.mPreviewWidth = cropped.getWidth();
            cropped.recycle();
            if(thumb != null)
                thumb.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a preview from the frame at time 0 and returns its path, or null if any step fails,
     * including a write failure rethrown as IllegalArgumentException.
     */
    private String getPrviewBitmap(String location){
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(location);
            Bitmap bitmap = retriever.getFrameAtTime(0L);
            Bitmap cropped = VZThumbnailCreator.cropThumbnail(bitmap, mRect);
            String previewLocation = (mThumbnailProperty.THUMBNAIL_DIRECTORY + System.currentTimeMillis() + ".png");
            FileOutputStream out = null;
            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                out = new FileOutputStream(previewLocation);
                cropped.compress(Bitmap.CompressFormat.PNG, VZThumbnailProperty.THUMBNAIL_QUALITY, out);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException("invalid pic");
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cropped.recycle();
            bitmap.recycle();
            return previewLocation;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric value, so a missing
     * metadata key reads as 0.
     */
    private static int getVideoProperty(MediaMetadataRetriever retriever, int propertyId) {
        int property;
        try {
            property = Integer.parseInt(retriever.extractMetadata(propertyId));
        } catch (NumberFormatException e) {
            property = 0;
            e.printStackTrace();
        }
        return property;
    }
}
