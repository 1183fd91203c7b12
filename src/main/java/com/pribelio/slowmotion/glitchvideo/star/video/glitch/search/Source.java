/*
 * Receiver for loading state, picked suggestions, an empty first page and user scrolling.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

public interface Source {
    void setLoading(boolean loading);

    void onItemSelected(String item);

    void onEmptyResult();

    void onScrolling();
}
