package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * handles seeking, switching and decoding of a single audio stream made of several track segments
 */
public class AudioSegmentPlayer {
  private static final String TAG = "e";

  public interface ExtractorListener {
    void onSampleReady(byte[] data, int size, int flags, long pts, int action);

    void onFormatChanged(MediaFormat newFormat);

    void onEndOfStream();

    void onEnd();

    void onDecoderReleased(int silentTrackId);

  }

  private final ExtractorListener callback;
  private final SegmentNavigator segments;
  private final int lastTrackIndex;
  private boolean seeking;
  private boolean releasing;
  private boolean switching;
  private long currentPosition;

  private AudioTrackDecoder extractor;
  private SilentFallback decoder;
  private boolean decoderActive;

  private boolean ready;

  AudioSegmentPlayer(Timeline movie, ExtractorListener callback) {
    lastTrackIndex = movie.getSegmentCount() - 1;
    this.callback = callback;
    switching = false;
    segments = new SegmentNavigator(movie);
    extractor = new AudioTrackDecoder(internalListener, 0);
  }

  public void seekTo(long pos) {
    // Reset even when the seek is refused below.
    currentPosition = 0;
    if (switching) {
      Log.w(TAG, "seekTo: seek called while switching");
      return;
    }
    seeking = true;
    int newTrack = segments.locate(pos);
    if (newTrack == 1) {
      if (decoderActive) {
        decoder.seekTo(pos);
      } else {
        extractor.seekTo(segments.seekPosition());
      }
    } else {
      switchDecoder(newTrack);
    }
    seeking = false;
  }

  void openDecoder() {
    String filename = segments.currentTrack().getPath();
    long localPosition = segments.currentSegment().getSourceOut();
    extractor.prepare(new File(filename));
    extractor.seekTo(localPosition);
    decoder = new SilentFallback(EffectsPlayer.readDurationMs(filename), callback);
    decoder.seekTo(localPosition);
    ready = true;
  }

  boolean advance() {
    if (decoderActive) return advanceDecoder();
    extractor.extract();
    if (currentPosition >= segments.lengthUs) {
      Log.e(TAG, "Audio reached end of segment " + currentPosition + ">=" + segments.lengthUs);
      internalListener.onEndOfStream();
    }
    return !ready;
  }

  private boolean advanceDecoder() {
    decoder.process(1);
    if (currentPosition >= segments.lengthUs) {
      Log.e(TAG, "Audio reached end of segment " + currentPosition + ">=" + segments.lengthUs);
      internalListener.onEndOfStream();
    }
    return !ready;
  }

  void pause() {
    extractor.stop();
  }

  private void switchDecoder(int newTrack) {
    if (newTrack == 2) {
      segments.currentTrack();
      segments.currentSegment();
      extractor.seekTo(segments.seekPosition());
      return;
    }
    try {
      // Set before stop() so end and release notifications caused by the stop are ignored; the
      // finally clears it even if preparing the new track throws an unchecked exception.
      switching = true;
      extractor.stop();
      segments.currentSegment();
      segments.currentTrack();
      try {
        if (false) {
          throw (IOException) null;
        }
        currentPosition = 0;
        extractor = new AudioTrackDecoder(internalListener, 0);
        extractor.prepare(new File(segments.currentTrack().getPath()));
        extractor.seekTo(segments.seekPosition());
      } catch (IOException | InvalidParameterException e) {
        e.printStackTrace();
        ready = false;
        callback.onEndOfStream();
      }
    } finally {
      switching = false;
    }
  }

  private final ExtractorListener internalListener = new ExtractorListener() {
    @Override
    public void onSampleReady(byte[] rawData, int size, int flags, long timeUs, int action) {
      currentPosition = timeUs;
      // Maps a decoder timestamp to timeline time; e.g. timeUs 5000000, startUs 2000000 and
      // offsetUs 10000000 give 13000000.
      long position = timeUs + segments.offsetUs - segments.startUs;
      if (position > segments.endUs) {
        Log.d(TAG, "reached end of segment lets step out");
        // Drops the sample and pushes currentPosition to lengthUs plus offsetUs, so the next
        // advance() check reports end of stream whenever offsetUs is not negative.
        currentPosition = segments.lengthUs + segments.offsetUs;
        return;
      }
      // Strictly greater, so a sample exactly at offsetUs is not forwarded.
      if (position > segments.offsetUs) {
        callback.onSampleReady(rawData, size, flags, position, action);
      }
    }

    @Override
    public void onFormatChanged(MediaFormat newFormat) {
      callback.onFormatChanged(newFormat);
    }

    @Override
    public void onEndOfStream() {
      // An end raised by a seek, or by stopping the old extractor during a switch, must not step
      // to another segment.
      if (seeking || switching) return;
      currentPosition = -1;
      int action = segments.nextStep();
      // 4 means no segment follows; any other step goes through switchDecoder, where 2 only
      // reseeks the current extractor.
      if (action == 4) {
        callback.onEndOfStream();
        return;
      }
      switchDecoder(action);
    }

    @Override
    public void onEnd() {
      callback.onEnd();
    }

    @Override
    public void onDecoderReleased(int silentTrackId) {
      if (releasing) {
        releasing = false;
        Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
        return;
      }
      if (seeking || switching) return;
      ready = false;
      callback.onDecoderReleased(silentTrackId);
    }
  };
}
