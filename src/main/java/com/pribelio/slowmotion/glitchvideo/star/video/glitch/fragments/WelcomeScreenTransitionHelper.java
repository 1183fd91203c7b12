/*
 * Hooks a welcome screen implements so a host can fade, shift and activate it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

public interface WelcomeScreenTransitionHelper {

    void updateAlpha(float alpha, boolean fromNext);

    void updatePositioning(float progress, boolean fromNext);

    void setActiveScreen(boolean active);
}
