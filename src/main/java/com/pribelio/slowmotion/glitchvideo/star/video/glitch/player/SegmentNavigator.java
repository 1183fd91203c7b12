/*
 * Tracks the playhead's position within a timeline of clips and their cut segments, and converts
 * timeline positions into positions inside a clip's source file. seekTo and handleEndOfSegment
 * work out the next segment and return a code. 1 means the active segment is kept, 2 a new segment
 * in the same layer, 3 a different layer and 4 nothing left. They also store the source position
 * in pendingPosition for the caller to consume. refreshSegment or commitCurrentClip then copy the
 * chosen segment's bounds into the package-visible fields read by the frame extractor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.util.Log;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;

public class SegmentNavigator {
    private static final String TAG = "SegmentNavigator";
    /**
     * Timeline start of the active segment in µs.
     */
    long segmentStart;
    long segmentEnd;
    long sourceDuration;
    /**
     * Source-file position that lines up with segmentStart.
     */
    long sourceOffset;
    private long pendingPosition;
    private Clip currentClip;
    private final Timeline sequence;
    private Clip previousClip;
    private CutSegment activeSegment;
    private CutSegment currentSegment;

    /**
     * Sleeps about 3 ms; an interrupt ends the sleep early and is ignored.
     */
    static void yieldBriefly(){try {
            Thread.sleep(3);}catch (InterruptedException ignored){
        }
    }

    static void pauseBriefly(){
        try {Thread.sleep(3);}catch (InterruptedException eaten){
        }
    }

    public SegmentNavigator(Timeline sequence) {
        this.sequence = sequence;

        currentClip = sequence.segmentFor(0);
        previousClip = currentClip;

        currentSegment = currentClip.getSegmentAt(0);
        activeSegment = currentSegment;

        updateSegment(true);
    }

    public long getTotalDuration() {
        return sequence.getDuration();
    }

    public long consumePosition() {
        // Read-once: the value is cleared to 0, so a second call before the next seek or segment
        // change returns 0.
        long consumedPosition = pendingPosition;
        pendingPosition = 0;
        return consumedPosition;
    }

    public Clip commitCurrentClip() {
        // Records the clip now playing; later layer comparisons and next-clip searches start from
        // it.
        previousClip = currentClip;
        refreshSegment();
        return currentClip;
    }

    CutSegment refreshSegment() {
        updateSegment(false);
        return currentSegment;
    }

    synchronized public int seekTo(long position) {
        if (position >= activeSegment.getStart() && position < activeSegment.getEnd()) {
            // Timeline-to-source mapping: with a segment start of 3,000,000, a source out point of
            // 1,000,000 and position 3,500,000, the pending source position is 1,500,000.
            pendingPosition = position - activeSegment.getStart() + activeSegment.getSourceOut();
            return 1;
        } else {
            try {
                currentClip = sequence.segmentFor(position);
                currentSegment = currentClip.getSegmentAt(position);
                pendingPosition = position - currentSegment.getStart() + currentSegment.getSourceOut();
                // Comparing layers against previousClip tells the caller whether the open decoder
                // file can be reused (2) or must be reopened (3).
                return previousClip.getLayer() == currentClip.getLayer() ? 2 : 3;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                // An invalid target falls back to code 1 with position 0, so the caller seeks the
                // current decoder to the start of its source.
                pendingPosition = 0;
                return 1;
            }catch (Exception e){
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                pendingPosition = 0;
                return 1;
            }
        }
    }

    synchronized int handleEndOfSegment() {
        try {
            // Looks at the next segment in the same clip before moving on to the next clip.
            if (previousClip.hasNextSegment(activeSegment)) {
                currentSegment = previousClip.getNextSegment(activeSegment);
                pendingPosition = currentSegment.getSourceOut();
                return 2;
            } else if (sequence.hasNextSegment(previousClip)) {
                currentClip = getNextValidClip();
                currentSegment = currentClip.getSegment(0);
                pendingPosition = currentSegment.getSourceOut();
                return 3;
            } else {
                return 4;
            }
        }catch (NullPointerException | IndexOutOfBoundsException e){
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return 4;
        }catch (Exception e){
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return 4;
        }
    }

    private Clip getNextValidClip() {
        Clip c = null;

        // The search starts at the index right after the previous clip's layer and skips clips
        // without a timeline. It throws when none are left, which handleEndOfSegment turns into
        // code 4.
        for(int index = previousClip.getLayer()+1; index < sequence.segmentCount(); index++){
            Clip candidate = sequence.segmentByIndex(index);
            if(candidate.hasTimeline()) {
                c = candidate;
                break;
            }
        }

        if(c == null){
            Log.w(TAG, "getNextValidClip: next clip is invalid, setting EOS");
            throw new IndexOutOfBoundsException("NoValidClipsFound");
        }

        return c;
    }

    private void updateSegment(boolean isReversed) {
        // The segment chosen by seekTo or handleEndOfSegment becomes active only here, so its
        // bounds are not used until refreshSegment or commitCurrentClip runs.
        activeSegment = currentSegment;
        if (isReversed) {
            sourceOffset = activeSegment.getSourceOut();
            sourceDuration = activeSegment.getSourceIn();
        } else {
            sourceOffset = activeSegment.getSourceOut();
            sourceDuration = activeSegment.getSourceIn();
        }
        segmentStart = activeSegment.getStart();
        segmentEnd = activeSegment.getEnd();
    }
}
