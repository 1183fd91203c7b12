/*
 * Wraps a streaming AudioTrack set up for 44.1 kHz, 16-bit PCM with a 4096-byte buffer, and
 * callers push bytes with write once play has started. The control methods print any
 * IllegalStateException or NullPointerException instead of throwing it, and write drops every
 * exception. After releaseTrack the track is null, so later calls fail quietly.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {

    private AudioTrack track;

    private static final String logTag = "AudioPlayer";

    public AudioPlayer() {
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                4096,
                AudioTrack.MODE_STREAM);

        track.getState();
    }

    public void play() {
        try {
            track.play();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void flushAndPause() {
        try {
            track.flush();
            track.pause();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes and pauses before stop, so queued bytes are discarded rather than played out; the
     * whole step is skipped once releaseTrack has run.
     */
    public void stopPlayback() {
        try {
            if (track != null) {
                flushAndPause();
                track.stop();
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void releaseTrack() {
        if (track != null) {
            track.flush();
            track.release();
            // Nulling marks the player as released: stopPlayback and releaseTrack then do nothing,
            // and the NullPointerException from play or flushAndPause is caught.
            track = null;
        }
    }

    public void write(byte[] buf, int offset, int size) {
        try {
            track.write(buf, offset, size);
        } catch (Exception ignored) {
        }
    }
}
