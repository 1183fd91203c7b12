/*
 * Operations for seeking to the trim start and setting its bounds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim;

public interface TrimControl {

    void seekToStartTime();
    void setEndTime(long currentTime);
    void setStartTime(long currentTime);

}
