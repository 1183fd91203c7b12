/*
 * Bitmap helpers for the description builders: power-of-two sample sizes for decoding, EXIF-aware
 * loading, and rescaling a bitmap to the largest size that fits a target rect at its own aspect
 * ratio. cropThumbnail chains getActualRect and AspectFitSize to find that size and returns null
 * instead of throwing.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class VZThumbnailCreator {
    private static final String TAG = VZThumbnailCreator.class.getSimpleName();
    private static final boolean VERBOSE = true;

    /**
     * Decodes bounds, then the sampled image, then rotates by the EXIF orientation; a missing tag,
     * any orientation other than the three rotations, or a failed rotation returns the unrotated
     * bitmap.
     */
    public static Bitmap loadBitmap(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        String rotation = null;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int orientation = rotation == null ? 1: Integer.parseInt(rotation);
        int degree;
        if (orientation ==  ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_270)  {
            degree = 270;
        } else {
            return bitmap;
        }

        try {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Rescales the whole bitmap, cutting nothing away, to its aspect-fit size inside rect:
     * 2000x1500 into 1280x720 becomes 960x720. Any failure, including a null bitmap or rect,
     * returns null.
     */
    static Bitmap cropThumbnail(Bitmap bitmap, Rect rect){
        try {
            Rect actualRect = getActualRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect);
            return Bitmap.createScaledBitmap(bitmap, actualRect.width(), actualRect.height(), false);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Centers the floored fit size inside renderSize; for 960x720 in a 1280x720 rect the result is
     * (160, 0, 1120, 720). cropThumbnail uses only its width and height.
     */
    private static Rect getActualRect(Rect mediaSize, Rect renderSize){
        PointF actualSize = AspectFitSize(new PointF(mediaSize.width(), mediaSize.height()),
                new PointF(renderSize.width(), renderSize.height()));
        actualSize.x = (float) Math.floor(actualSize.x);
        actualSize.y = (float) Math.floor(actualSize.y);

        Rect rect = new Rect(0, 0, 0, 0);

        rect.left = (int) ((renderSize.width() - actualSize.x) / 2);
        rect.top = (int) ((renderSize.height() - actualSize.y) / 2);
        rect.right = (int) actualSize.x + rect.left;
        rect.bottom = (int) actualSize.y + rect.top;

        return rect;
    }

    /**
     * Scaling by the smaller axis ratio keeps the result within destination on both axes:
     * 2000x1500 into 1280x720 gives ratios 0.64 and 0.48, so 0.48 and 960x720.
     */
    private static PointF AspectFitSize(PointF source, PointF destination) {

        float oldX = source.x;
        float oldY = source.y;

        float newScaleX = destination.x / oldX;
        float newScaleY = destination.y / oldY;
        float newScale = Math.min(newScaleX, newScaleY);

        if (VERBOSE)
            Log.d(TAG, "AspectFitSize:newScale " + newScale);

        oldX = oldX * newScale;
        oldY = oldY * newScale;

        oldX = (float) Math.floor(oldX);
        oldY = (float) Math.floor(oldY);

        return new PointF(oldX, oldY);

    }

    /**
     * reqWidth and reqHeight only decide whether to sample at all; the loop then doubles while
     * both half-dimensions divided by the factor stay at or above the 1280 thumbnail bounds. For
     * 4000x3000 the halves are 2000x1500, factor 2 brings width to 1000, so the result is 2.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= VZThumbnailProperty.THUMBNAIL_HEIGHT &&
                    (halfWidth / inSampleSize) >= VZThumbnailProperty.THUMBNAIL_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Doubles while either half-dimension still reaches 1280, so a sampled image keeps at least
     * 1280 on the side that drove the loop. For 6000x1000 the halves are 3000x500: 3000 and 1500
     * pass, 750 fails, giving 4.
     */
    static int calculateInSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > VZThumbnailProperty.THUMBNAIL_HEIGHT || width > VZThumbnailProperty.THUMBNAIL_WIDTH) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= VZThumbnailProperty.THUMBNAIL_HEIGHT ||
                    (halfWidth / inSampleSize) >= VZThumbnailProperty.THUMBNAIL_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
