package com.pribelio.slowmotion.glitchvideo.star.video.glitch.thumbnail;

/**
 * Marker for a single frame in the ruler.
 */
public class FrameMarker {
    long timestamp;
    public int index;
    public void setTimestamp(long time){
        timestamp = time;
    }
    public long getTimestamp(){
        return timestamp;
    }
}
