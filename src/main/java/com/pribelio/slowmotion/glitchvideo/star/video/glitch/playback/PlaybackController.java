/*
 * Holds the current PlaybackState and swaps it. setState first passes the next state to the
 * outgoing one through onEnter. It then makes the next state current and calls its onLeave with
 * the old one, so the new state is already current when it acts, as PausedState does when
 * replaying a pending action. The host supplies the player, the movie and the cut controller.
 * listener is read directly by states, and clearListener nulls it on release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback.cut.CutController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.EffectsPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;

public class PlaybackController {
    public interface PlayerHost {
        EffectsPlayer getEffectsPlayer();

        com.obnevex.multimedia.timeline.Timeline getMovie();

        CutController getCutController();
    }

    public PlayerListener listener;
    public PlayerHost host;

    private PlaybackState state;

    public PlaybackController(PlayerHost host, PlayerListener listener) {
        this.host = host;
        this.listener = listener;

        // Every controller starts in IdleState.
        state = new IdleState(this);
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState next) {
        state.onEnter(next);

        PlaybackState old = state;
        state = next;
        state.onLeave(old);
    }

    void clearListener() {
        listener = null;
    }
}
