/*
 * One colored band of a seek bar track: its color and its share of the bar's width, in percent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.customSeekBar;

public class ColorSegment {
    public int color;
    public float percent;
}
