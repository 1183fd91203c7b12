/*
 * Callbacks for submitting, cancelling or clearing a search, toggling the search view, and hiding
 * the keyboard.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

public interface MediaControlListener {
    void onSearch(String keyword);

    void onCancelSearch();

    void onClearSearch();

    void searchViewOpened();

    void searchViewClosed();

    void onHidingKeyboard();
}
