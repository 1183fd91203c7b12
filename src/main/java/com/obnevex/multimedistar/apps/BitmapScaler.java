package com.obnevex.multimedistar.apps;

import android.graphics.Bitmap;

/**
 * Scales a bitmap for the timeline strip.
 */
public class BitmapScaler {

    /**
     * A copy whose height is the given size, with the width keeping the aspect ratio.
     */
    public static Bitmap scale(Bitmap source, float height) {
        int targetHeight = Math.max(1, Math.round(height));
        int targetWidth = Math.max(1, Math.round(source.getWidth() * (float) targetHeight / source.getHeight()));
        return Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
    }
}
