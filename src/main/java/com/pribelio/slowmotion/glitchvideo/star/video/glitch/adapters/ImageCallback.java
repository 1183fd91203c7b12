/*
 * Callback that receives a finished bitmap with its file path, and integer progress updates.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.graphics.Bitmap;

public interface ImageCallback {

    void onBitmapReady(Bitmap bitmap, String filePath);

    void onProgress(int progress);

}
