/*
 * Callbacks that update one item's progress display, either resetting it or setting a value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

public interface OnDemandUpdateHandler {
    void updateItem(int position);

    void updateItem(int position, int progress);
}
