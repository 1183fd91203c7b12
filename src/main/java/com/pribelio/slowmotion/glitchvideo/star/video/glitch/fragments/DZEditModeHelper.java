/*
 * Declares what an edit mode must offer its host: preview touch handling, end-of-stream and
 * conflict notices, back and close handling, resizing, entry and exit animators, a player
 * callback, permission notice and play or pause flags.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.animation.Animator;
import android.view.MotionEvent;

import java.util.ArrayList;

public interface DZEditModeHelper {
    int ANIMATION_DURATION = 200;
    boolean onTouchPreview(MotionEvent ev);
    void onEosReached();
    void onEffectConflict();
    void release();
    void onBackPressed();
    void showCloseDialog();
    void onSizeUpdated(int width, int height);
    ArrayList<Animator> getStartAnimators();
    ArrayList<Animator> getEndAnimators();
    void setPlayerCallback(DZPlayerCallback listener);
    void onPermissionsGranted();
    void setPlaying(boolean isPlaying);
    void setPausing(boolean isPausing);
}
