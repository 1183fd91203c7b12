/*
 * Records optional audio and video into one MP4 file through a single muxer that both encoders
 * share. The constructor creates the muxer and only the enabled encoders, and start configures
 * video first, then audio, each with that muxer. Callers draw frames onto the video input surface
 * and call drainEncoder to wake the video thread, while writeAudio passes PCM to the audio
 * encoder. The end is signalled with signalEndOfAudio and drainEncoder(true); release then stops
 * video, audio and the muxer in that order and nulls each, so a second call only logs.
 */
package com.obnevex.multimedia.encoding;

import android.util.Log;
import android.view.Surface;

import java.io.File;

public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    private AudioEncoder mAudioEncoder;
    private VideoEncoder mVideoEncoder;
    private Mp4Muxer mMuxer;

    private final boolean audioEnabled;
    private final boolean videoEnabled;
    private ErrorListener listener;


    public MediaEncoder(File outputFile, ErrorListener listener, boolean enableAudio, boolean enableVideo) {

        this.listener = listener;
        audioEnabled = enableAudio;
        videoEnabled = enableVideo;

        // The muxer gets 2 when both streams are enabled and 1 otherwise, including when neither
        // is.
        if (audioEnabled && videoEnabled)
            mMuxer = new Mp4Muxer(2, listener);
        else
            mMuxer = new Mp4Muxer(1, listener);

        if (audioEnabled)
            mAudioEncoder = new AudioEncoder();

        if (videoEnabled)
            mVideoEncoder = new VideoEncoder();

        mMuxer.setOutputFile(outputFile);
    }


    public void start(int width, int height, int bitrate) {

        // Disabled video short-circuits before the encoder is touched; a failed video configure
        // reports the error and returns, so audio is never configured.
        if (videoEnabled && !mVideoEncoder.configure(mMuxer, width, height, bitrate)) {
            try {
                listener.onErrorOccurred("failed to save video");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return;
        }

        // Audio always uses 2 channels at 44100 Hz with 262144 as bitrate, and startAudio returns
        // at once when audio is disabled.
        startAudio(2, 44100, 262144);
    }

    private void startAudio(int channels, int rate, int bitrate) {
        if (!audioEnabled)
            return;

        if (!mAudioEncoder.configure(mMuxer, channels, rate, bitrate)) {
            listener.onErrorOccurred("Failed to save video");
        }
    }

    /**
     * Returns null when video is disabled, because no video encoder exists then.
     */
    public Surface getInputSurface() {
        try {
            return mVideoEncoder.getInputSurface();
        } catch (NullPointerException e) {
            Log.e(TAG, "failed to create surface, video encoder not initialised");
            return null;
        }
    }

    public void release() {
        if (null != mVideoEncoder) {
            mVideoEncoder.stop();
            mVideoEncoder = null;
        }

        if (audioEnabled) {
            if (null != mAudioEncoder) {
                mAudioEncoder.stop();
                mAudioEncoder = null;
            }
        }

        if (null != mMuxer) {
            mMuxer.release();
            mMuxer = null;
        }

        Log.d(TAG, "Encoder resources released");
    }

    public void writeAudio(byte[] buffer, long timeUs) {
        if (!audioEnabled)
            return;
        try {
            mAudioEncoder.write(buffer, timeUs, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void signalEndOfAudio() {
        try {
            mAudioEncoder.write(new byte[1], 0, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // Retries briefly until the video encoder thread is ready to be woken
    public boolean drainEncoder(final boolean endOfStream) {
        if (!videoEnabled)
            return false;

        // Up to 10 attempts with 2 ms sleeps, about 20 ms in all: if the video thread is still
        // busy for 5 ms, roughly the third attempt succeeds once it waits again. A missing encoder
        // or an interrupt ends the retries with false.
        int counter = 0;
        while (counter < 10) {
            try {
                if (mVideoEncoder.drain(endOfStream))
                    return true;

                Thread.sleep(2);
            } catch (NullPointerException e) {
                Log.w(TAG, "NullPointer exception at 'drainEncoder' EOS:" + endOfStream + ", mVideoEncoder:" + (mVideoEncoder == null));
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            counter++;
        }
        return false;
    }

    public interface ErrorListener {
        boolean onErrorOccurred(String error);
    }
}
