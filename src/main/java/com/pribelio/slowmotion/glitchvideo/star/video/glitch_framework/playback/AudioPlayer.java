/*
 * Plays 16-bit stereo PCM at 44100 Hz through a streaming AudioTrack that is created along with
 * the object. Callers push raw bytes with write. pause flushes queued data first, and stop pauses
 * before stopping. release frees the track and sets it to null. After that, play, pause and write
 * end in a caught exception and have no other effect, and stop and release skip the work.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    /**
     * 44100 Hz and a 4096-byte buffer.
     */
    private AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);

    public AudioPlayer() {
        track.getState();
    }

    public void play() {
        try {
            track.play();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            // flush discards data that was written but not yet played, so resuming does not replay
            // old audio.
            track.flush();
            track.pause();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (track != null) {
                pause();
                track.stop();
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (track != null) {
            track.flush();
            track.release();
            track = null;
        }
    }

    public void write(byte[] buffer, int offset, int size) {
        try {
            // Errors are swallowed, and the number of bytes the track accepted is not returned to
            // the caller.
            track.write(buffer, offset, size);
        } catch (Exception ignored) {
        }
    }
}
