package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.cut;

import com.obnevex.multimedia.timeline.Clip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.PlaybackController;

/**
 * Carries out the clip-mode edits on the host's movie and restarts the player where the movie
 * changed.
 */
public class CutController {

    public interface CutControllerListener {
        void restartPlayer(long positionUs);

        void restartPlayer();
    }

    private final PlaybackController.PlayerHost host;
    private final CutControllerListener listener;

    public CutController(PlaybackController.PlayerHost host, CutControllerListener listener) {
        this.host = host;
        this.listener = listener;
    }

    public void deleteClip(int index) {
        host.getMovie().removeSegment(index);
        listener.restartPlayer();
    }

    public void repositionClip(int index, int newIndex) {
        host.getMovie().moveSegment(index, newIndex);
        listener.restartPlayer();
    }

    /**
     * Plays on from the start of the clip.
     */
    public void selectClip(int index) {
        listener.restartPlayer(host.getMovie().segmentByIndex(index).getStartTime());
    }

    /**
     * Drops the cut that covers the time in the clip there.
     */
    public void removeCutSegment(long time) {
        Clip clip = host.getMovie().segmentFor(time);
        clip.removeCutAt(time);
    }
}
