/*
 * Callback pair for choosing a recommended video with its bitmap and position, and for clearing
 * that choice.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.graphics.Bitmap;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.RecommendedVideo;

public interface VideoSelectionListener {
    void onVideoSelection(RecommendedVideo videoData,Bitmap bitmap,int position);

    void onVideoDeselection();
}
