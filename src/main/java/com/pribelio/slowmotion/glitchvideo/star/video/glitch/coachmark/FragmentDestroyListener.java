/*
 * Declares a callback interface with one method that receives a fragment name as a String.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

public interface FragmentDestroyListener {
    void fragmentDestroyed(String fragment);
}
