package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

/**
 * Clip-mode editing of the movie: delete, move and select clips, and mark or remove cuts.
 */
public interface ClipController {
    void deleteClip(int index);

    void repositionClip(int index, int newIndex);

    void selectClip(int index);

    /**
     * Starts recording a cut; an end of -1 leaves it open.
     */
    void addCutSegment(long start, long end);

    void endOpenCutSegment(long time);

    void removeCutSegment(long time);
}
