/*
 * Callbacks for list scrolling and for the text of a clicked item.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

public interface SearchCallback {
    void onScroll();

    void onItemClicked(String content);
}
