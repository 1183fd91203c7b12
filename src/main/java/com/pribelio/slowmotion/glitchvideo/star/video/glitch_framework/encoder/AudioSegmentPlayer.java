/*
 * Plays the audio of a multi-segment Timeline as one stream. A TimelineCursor tracks which segment
 * a position falls in, and an AudioTrackDecoder pulls samples from that segment's file. Each
 * sample passes through internalListener, which shifts its source time onto the timeline, drops
 * samples before the segment start and stops forwarding past the segment end. When the extractor
 * reports end of stream, the cursor picks the next step: code 4 ends the whole stream and any
 * other code goes to switchDecoder. The seeking and switching flags mute end-of-stream and
 * output-buffer events while a seek or switch is running.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.media.MediaFormat;
import android.util.Log;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PcmFallbackSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.SegmentAudioExtractor;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * handles seeking, switching and decoding of a single audio stream made of several track segments
 */
public class AudioSegmentPlayer {
  private static final String TAG = "AudioSegmentPlayer";

  public interface ExtractorListener {
    void onSampleReady(byte[] data, int size, int flags, long pts, int action);

    void onFormatChanged(MediaFormat newFormat);

    void onEndOfStream();

    void onEnd();

    void onDecoderReleased(int silentTrackId);

  }

  /**
   * Receives samples already shifted to timeline time, plus format, segment-end, end-of-stream and
   * output-buffer events forwarded from internalListener.
   */
  private final SegmentAudioExtractor.ExtractorListener callback;
  private final TimelineCursor segments;
  /**
   * Index of the final segment, one less than the segment count.
   */
  private final int lastTrackIndex;
  private boolean seeking;
  private boolean releasing;
  private boolean switching;
  /**
   * Raw source time of the last sample. It is compared against segments.sourceIn to detect the end
   * of a segment and is set to -1 after end of stream.
   */
  private long currentPosition;

  private AudioTrackDecoder extractor;
  private PcmFallbackSource decoder;
  private boolean decoderActive;

  private boolean ready;

  AudioSegmentPlayer(Timeline movie, SegmentAudioExtractor.ExtractorListener callback) {
    lastTrackIndex = movie.getSegmentCount() - 1;
    this.callback = callback;
    switching = false;
    segments = new TimelineCursor(movie);
    // The extractor reports to internalListener rather than to callback, so every sample is
    // shifted to timeline time first. No file is prepared until openDecoder or switchDecoder runs.
    extractor = new AudioTrackDecoder(internalListener, 0);
  }

  public void seekTo(long pos) {
    currentPosition = 0;
    // A seek that arrives during a switch is dropped rather than queued.
    if (switching) {
      Log.w(TAG, "seekTo: seek called while switching");
      return;
    }
    seeking = true;
    int newTrack = segments.seekTo(pos);
    // Cursor result 1 means the position is still inside the current segment, so the source is
    // only repositioned. Any other result goes through switchDecoder.
    if (newTrack == 1) {
      if (decoderActive) {
        decoder.seek(pos);
      } else {
        extractor.seekTo(segments.takePosition());
      }
    } else {
      switchDecoder(newTrack);
    }
    seeking = false;
  }

  void openDecoder() throws IOException {
    // The clip and cut are both advanced before the extractor is prepared, and the seek starts at
    // the cut's sourceOut.
    String filename = segments.advanceClip().getPath();
    long localPosition = segments.advanceCut().getSourceOut();
    extractor.prepare(new File(filename));
    extractor.seekTo(localPosition);
    decoder = new PcmFallbackSource(EffectsPlayer.readDurationUs(filename), callback);
    decoder.seek(localPosition);
    // Once set, advance returns false until an output-buffer event or a failed switch clears it.
    ready = true;
  }

  boolean advance() {
    if (decoderActive) return advanceDecoder();
    extractor.extract();
    // Reaching sourceIn in source time counts as the end of the segment and triggers the same path
    // as a real end of stream.
    if (currentPosition >= segments.sourceIn) {
      Log.e(TAG, "Audio reached end of segment " + currentPosition + ">=" + segments.sourceIn);
      internalListener.onEndOfStream();
    }
    return !ready;
  }

  private boolean advanceDecoder() {
    decoder.emitFrames(1);
    if (currentPosition >= segments.sourceIn) {
      Log.e(TAG, "Audio reached end of segment " + currentPosition + ">=" + segments.sourceIn);
      internalListener.onEndOfStream();
    }
    return !ready;
  }

  void pause() {
    extractor.stop();
  }

  private void switchDecoder(int newTrack) {
    // Action 2 keeps the current extractor and file and only moves the cursor and seeks.
    if (newTrack == 2) {
      segments.advanceClip();
      segments.advanceCut();
      extractor.seekTo(segments.takePosition());
      return;
    }
    try {
      switching = true;
      extractor.stop();
      segments.advanceCut();
      segments.advanceClip();
      try {
        if (false) {
          throw (IOException) null;
        }
        currentPosition = 0;
        // A fresh extractor is opened on the next clip's file. If preparing fails, ready is
        // cleared and callback gets end of stream.
        extractor = new AudioTrackDecoder(internalListener, 0);
        extractor.prepare(new File(segments.advanceClip().getPath()));
        extractor.seekTo(segments.takePosition());
      } catch (IOException | InvalidParameterException e) {
        e.printStackTrace();
        ready = false;
        callback.onEndOfStream();
      }
    } finally {
      // Cleared in finally, so a failed switch does not leave seeks and end-of-stream events
      // blocked.
      switching = false;
    }
  }

  private final SegmentAudioExtractor.ExtractorListener internalListener = new SegmentAudioExtractor.ExtractorListener() {
    @Override
    public void onSample(byte[] rawData, int size, int flags, long timeUs, int action) {
      currentPosition = timeUs;
      // Example: timeUs 5_000_000, sourceOut 2_000_000 and segmentStart 10_000_000 give a timeline
      // position of 13_000_000.
      long position = timeUs + segments.segmentStart - segments.sourceOut;
      if (position > segments.segmentEnd) {
        Log.d(TAG, "reached end of segment lets step out");
        // This makes currentPosition at least sourceIn whenever segmentStart is non-negative, so
        // the next advance treats the segment as finished.
        currentPosition = segments.sourceIn + segments.segmentStart;
        return;
      }
      // Samples at or before segmentStart are dropped silently.
      if (position > segments.segmentStart) {
        callback.onSample(rawData, size, flags, position, action);
      }
    }

    @Override
    public void onFormatChanged(MediaFormat newFormat) {
      callback.onFormatChanged(newFormat);
    }

    @Override
    public void onEndOfStream() {
      // Events raised by stopping or repositioning the extractor during a seek or switch must not
      // advance the cursor.
      if (seeking || switching) return;
      currentPosition = -1;
      int action = segments.handleEndOfSegment();
      // Code 4 from the cursor means no segment remains.
      if (action == 4) {
        callback.onEndOfStream();
        return;
      }
      switchDecoder(action);
    }

    @Override
    public void onSegmentEnd() {
      callback.onSegmentEnd();
    }

    @Override
    public void onOutputBuffer(int silentTrackId) {
      // With releasing set, one output-buffer event is swallowed and the flag is cleared.
      if (releasing) {
        releasing = false;
        Log.v(TAG, "DZAudioExtractor::onReleaseAudioDecoder");
        return;
      }
      if (seeking || switching) return;
      // Clearing ready makes advance return true from here on.
      ready = false;
      callback.onOutputBuffer(silentTrackId);
    }
  };
}
