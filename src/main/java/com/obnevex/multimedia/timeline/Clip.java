package com.obnevex.multimedia.timeline;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A clip consisting of an input source, its cuts and its fx, overlay and text tracks.
 */
public class Clip implements Serializable {
    private static final String TAG = "Clip";

    private final String path;
    private long startTime = -1;
    private long endTime = -1;
    public long duration;
    private final ArrayList<CutSegment> timeline;
    private int layer;
    private ArrayList<CutSegment> cuts;

    public CutSegment currentCut;
    final TrackList fxTrack;
    final TrackList overlayTrack;
    final TrackList textTrack;

    /**
     * Creates Clip instance with given duration and media path
     * @param path path of the input media file in storage
     * @param duration duration of input media file, in microseconds
     */
    public Clip(String path, long duration) {
        // Every duration <= 0 is rejected; all segment lengths derive from it.
        if (duration <= 0) { throw new IllegalArgumentException("Invalid duration 0"); }
        this.duration = duration;
        this.timeline = new ArrayList<>();
        this.path = path;
        startTime = 0L;
        endTime = startTime + duration;
        cuts = new ArrayList<>();
        fxTrack = new TrackList();
        overlayTrack = new TrackList();
        textTrack = new TrackList();
        // With no cuts yet this yields one segment spanning the whole clip, e.g. duration 5000000
        // gives [0, 5000000].
        rebuildTimeline();
    }

    public ArrayList<CutSegment> getCuts() { return cuts; }

    public CutSegment getCut(int cutPos) {
        // An index past the end returns null; a negative index still throws from ArrayList.
        if (cuts.size() <= cutPos) { return null; }
        return cuts.get(cutPos);
    }

    /**
     * True when the media file is more than 200000 µs longer than all cuts together, e.g. 10000000
     * > 9700000 + 200000. Reads the file on every call.
     */
    boolean hasUnusedMedia() {
        long cutDuration = 0L;
        for (CutSegment c : cuts) cutDuration += c.getLength();
        return getMediaDuration(path) > ( cutDuration + 200000);
    }

    public boolean hasTimeline() {
        return timeline.size() > 0;
    }

    /**
     * Metadata reports milliseconds; this returns microseconds, e.g. 2500 gives 2500000. A missing
     * or unparsable value yields 0.
     */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        long duration = 0;
        String strDuration;
        try {
            mediaMetadataRetriever.setDataSource(path);
            strDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                Log.w(TAG, "getMediaDuration: release failed", ex);
            }
        }
        try {
            duration = Long.parseLong(strDuration);
        } catch (NumberFormatException ex) {
            Log.w(TAG, "getMediaDuration: invalid duration: " + strDuration);
        }
        return duration * 1000;
    }

    public ArrayList<CutSegment> getCutSegments() { return cuts; }

    /**
     * Build the timeline from the parts in between the cuts.
     */
    private void rebuildTimeline() {
        // Cuts must be in source order. Each kept part runs from the previous cut's sourceIn to
        // the next cut's sourceOut, e.g. duration 10000000 with a cut 3000000–5000000 gives [0,
        // 3000000] and [5000000, 10000000].
        timeline.clear();
        long sourceOut = 0;
        long presentationOffset;
        presentationOffset = 0L;
        for (CutSegment cut : cuts) {
            // Presentation positions equal source positions here, so the removed parts leave gaps
            // instead of closing up.
            addSegment(presentationOffset, cut.getSourceOut() - sourceOut);
            presentationOffset = cut.getSourceIn();
            sourceOut = cut.getSourceIn();
        }
        addSegment(presentationOffset, duration - sourceOut);
    }

    /**
     * start Presentation at startTime - for inserting a timeline.
     * @param sourceStart point in timeline to insert at
     * @return end position the timeline points are currently set to present at
     */
    long rebuildFrom(long sourceStart) {
        // Unlike rebuildTimeline, kept parts are laid back to back from sourceStart so the cuts
        // close up. E.g. sourceStart 2000000, duration 10000000, cut 3000000–5000000 gives
        // [2000000, 5000000] then [5000000, 10000000] and returns 10000000. The source end is
        // read from the last segment before the timeline is cleared.
        long sourceEnd = timeline.get(timeline.size() - 1).getSourceIn();
        timeline.clear();
        long presentationOffset = sourceStart;
        long sourceStartCursor = 0L;
        for (CutSegment cut : cuts) {
            long presentationDuration = cut.getSourceOut() - sourceStartCursor;
            addGapSegment(sourceStartCursor, presentationOffset, presentationDuration);
            sourceStartCursor = cut.getSourceIn();
            presentationOffset += presentationDuration;
        }

        addGapSegment(sourceStartCursor, presentationOffset, sourceEnd - sourceStartCursor);
        long presentationEnd = presentationOffset + sourceEnd - sourceStartCursor;
        startTime = sourceStart;
        endTime = presentationEnd;
        // duration now holds the presented length (8000000 in the example), not the source length;
        // a later rebuild still ends at the source end kept in the last segment.
        duration = endTime - startTime;
        return presentationEnd;
    }

    /**
     * Re-read the duration from the media file and rebuild the timeline as a single segment
     * presented from the given position.
     * @param presentationStart position the rebuilt timeline is presented from
     * @return end position the timeline points are currently set to present at
     */
    long resetDuration(long presentationStart) {
        // Only the timeline is reset; cuts and startTime stay as they are. An unreadable file
        // gives duration 0 and a zero-length segment.
        timeline.clear();
        long presentationOffset = presentationStart;
        long sourceStartCursor = 0L;
        duration = getMediaDuration(path);
        long presentationDuration = duration - sourceStartCursor;
        addGapSegment(sourceStartCursor, presentationOffset, presentationDuration);
        long presentationEnd = presentationOffset + duration - sourceStartCursor;
        endTime = presentationEnd;
        return presentationEnd;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "Clip{" +
                path +
          ", duration=" + duration +
                " starttime " + startTime +
                " end time " + endTime +
                '}';
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSourcePath() {
        return path;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    void setEndTime(long newEndTime) {
        this.endTime = newEndTime;
    }

    /**
     * Closes the current cut at updatedEnd, with source points relative to startTime. E.g.
     * startTime 1000000, sourceOut 2000000, updatedEnd 4500000 gives sourceIn 3500000 and length
     * 1500000. Does nothing without a current cut.
     */
    public void setCurrentEnd(long updatedEnd) {
        if (currentCut != null) {
            currentCut.setOpen(false);
            currentCut.setEnd(updatedEnd);
            currentCut.setSourceIn(updatedEnd - startTime);
            currentCut.setLength(currentCut.getSourceIn() - currentCut.getSourceOut());
        }
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public CutSegment getNextSegment(CutSegment cut) {
        // Check hasNextSegment first; on the last segment get throws IndexOutOfBoundsException.
        return timeline.get(timeline.indexOf(cut)+1);
    }

    public boolean hasNextSegment(CutSegment cut) {
        return timeline.indexOf(cut) < timeline.size() - 1;
    }

    public CutSegment getSegment(int index) {
        return timeline.get(index);
    }

    public void addCut(CutSegment cut) {
        cuts.add(cut);
    }

    public void removeCut(CutSegment cut) {
        cuts.remove(cut);
    }

    public void removeCutAt(long sliderPosition) {
        CutSegment cut = getCutAt(sliderPosition);
        if (cut != null) {
            cuts.remove(cut);
        }
    }

    /**
     * Half-open [start, end); open cuts are skipped and the first match in list order wins.
     */
    public CutSegment getCutAt(long sliderPosition) {
        CutSegment cut = null;
        for (CutSegment c : cuts) {
            if (c.getStart() <= sliderPosition && !c.isOpen() && sliderPosition < c.getEnd()) {
                cut = c;
                break;
            }
        }
        return cut;
    }
    /**
     * Same match as getCutAt.
     */
    public CutSegment findCutAt(long sliderPosition) {
        for (CutSegment c : cuts) {
            if (c.getStart() <= sliderPosition && !c.isOpen() && sliderPosition < c.getEnd()) {
                return c;
            }
        }
        return null;
    }

    public void removeCurrentCut() {
        // Remaining cuts and segments are re-aligned to startTime; the timeline is shifted, not
        // rebuilt.
        cuts.remove(currentCut);
        currentCut = null;
        shiftCuts();
        shiftTimeline();
    }

    boolean hasFx() { return fxTrack.lastIsUnbounded(); }
    boolean hasOverlays() { return overlayTrack.lastIsUnbounded(); }
    boolean hasText() { return textTrack.lastIsUnbounded(); }

    public TrackList getFxTrack() {
        return fxTrack;
    }
    public TrackList getOverlayTrack() { return overlayTrack; }
    public TrackList getTextTrack() { return textTrack; }

    public void validateCuts() {
        for (CutSegment cut : cuts) {
        }
    }

    /**
     * Clips each fx track against every cut in clip-relative source time, bounds inclusive:
     * covered tracks are removed, partly covered ones trimmed, spanning ones split in two.
     */
    void adjustFxTrack() {
        for (ListIterator<Track> it1 = fxTrack.tracks.listIterator(); it1.hasNext();) {
            Track track = it1.next();
            for (CutSegment cut : cuts) {
                long trackStart = track.getClipStart();
                long trackEnd = track.getClipEnd();
                if (trackStart >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track is covered by the cut, remove it ...
                    it1.remove();
                    // The track is gone, so no further cuts are tested against it.
                    break;
                } else if (trackStart >= cut.getSourceOut() && trackStart <= cut.getSourceIn()) {
                    // track start is covered by the slice, shift track start
                    track.clipStart = cut.getSourceIn();
                    track.setMovieStart(startTime);
                } else if (trackEnd >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track end is covered by the slice, shift track end
                    track.clipEnd = cut.getSourceOut();
                    track.setMovieEnd(startTime);
                } else {
                    if (trackStart <= cut.getSourceOut() && trackEnd >= cut.getSourceIn()) {
                        // track spans across the cut, split the track into two
                        track.clipEnd = cut.getSourceOut();
                        track.setMovieEnd(startTime);

                        FxMarker nextFx = new FxMarker();
                        nextFx.clipStart = cut.getSourceIn();
                        nextFx.clipEnd = trackEnd;
                        nextFx.setMovieStart(startTime);
                        nextFx.setMovieEnd(startTime);
                        nextFx.effect = track.effect;
                        // add places nextFx before the cursor; previous steps back so the next
                        // iteration tests the new piece against the cuts too.
                        it1.add(nextFx);
                        it1.previous();
                    }
                }
                track.setMovieEnd(startTime);
                track.setMovieStart(startTime);
            }
        }

    }

    /**
     * Same rules as adjustFxTrack, except a track spanning a cut is not split: it ends at the
     * cut's sourceIn.
     */
    void adjustOverlayTrack() {
        for (Iterator<Track> it1 = overlayTrack.tracks.iterator(); it1.hasNext();) {
            Track track = it1.next();
            for (CutSegment cut : cuts) {
                long trackStart = track.getClipStart();
                long trackEnd = track.getClipEnd();
                if (trackStart >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track is covered by the cut, remove it ...
                    it1.remove();
                    break;
                } else if (trackStart >= cut.getSourceOut() && trackStart <= cut.getSourceIn()) {
                    // track start is covered by the slice, so it's been cut, shift track start
                    track.clipStart = cut.getSourceIn();
                } else if (trackEnd >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track end is covered by the slice, shift track end
                    track.clipEnd = cut.getSourceOut();
                } else if (trackStart <= cut.getSourceOut() && trackEnd >= cut.getSourceIn()) {
                    // track spans across the cut, end the track at the cut's source in point
                    track.clipEnd = cut.getSourceIn();
                }
                track.setMovieEnd(startTime);
                track.setMovieStart(startTime);
            }
        }
    }

    /**
     * Same rules as adjustOverlayTrack.
     */
    void adjustTextTrack() {
        Iterator<Track> it1 = textTrack.tracks.iterator();
        while (it1.hasNext()) {
            Track track = it1.next();
            for (CutSegment cut : cuts) {
                long trackStart = track.getClipStart();
                long trackEnd = track.getClipEnd();
                if (trackStart >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track is covered by the cut, remove it ...
                    it1.remove();
                    break;
                } else if (trackStart >= cut.getSourceOut() && trackStart <= cut.getSourceIn()) {
                    // track start is covered by the slice, so it's been cut, shift track start
                    track.clipStart = cut.getSourceIn();
                } else if (trackEnd >= cut.getSourceOut() && trackEnd <= cut.getSourceIn()) {
                    // track end is covered by the slice, shift track end
                    track.clipEnd = cut.getSourceOut();
                } else if (trackStart <= cut.getSourceOut() && trackEnd >= cut.getSourceIn()) {
                    // track spans across the cut, end the track at the cut's source in point
                    track.clipEnd = cut.getSourceIn();
                }
                track.setMovieEnd(startTime);
                track.setMovieStart(startTime);
            }
        }
    }

    void clearFxTrack() { fxTrack.clear(); }

    void clearOverlayTrack() { overlayTrack.clear(); }

    /**
     * True when the position lies in any cut's [start, end), open cuts included.
     */
    public boolean isPlayingAt(long sliderPositionMs) {
        for (CutSegment cut : cuts) {
            if (sliderPositionMs >= cut.getStart() && sliderPositionMs < cut.getEnd()) {
                return true;
            }
        }
        return false;
    }

    void addToFxTrack(long movieEnd, Object data) {
            fxTrack.resizeLastWithValue(movieEnd, startTime, data);
    }

    void addToTextTrack(long endTime) {
        textTrack.resizeLast(endTime, startTime);
    }

    ArrayList<CutSegment> copyCuts() {
        // The list is new but holds the same CutSegment objects, so editing one changes this
        // clip's cut too.
        return new ArrayList<>(cuts); // duplicate cuts.
    }

    void clearCuts() {
        cuts.clear();
        currentCut = null;
    }


    /**
     * Distinct effect ids in first-seen order.
     */
    ArrayList<Integer> getFxTrackIds() {
        ArrayList<Integer> fxTrackIds = new ArrayList<>();
        for (Track t : fxTrack.getTracks()) {
            if (!fxTrackIds.contains(t.getEffect())) {
                fxTrackIds.add(t.getEffect());
            }
        }
        return fxTrackIds;
    }

    ArrayList<Integer> getOverlayTrackIds() {
        ArrayList<Integer> effectIds = new ArrayList<>();
        for (Track t : overlayTrack.getTracks()) {
            if (!effectIds.contains(t.getEffect())) {
                effectIds.add(t.getEffect());
            }
        }
        return effectIds;
    }

    /**
     * Orders cuts by presentation start. Each pass inserts element i among the already ordered
     * elements before it, which fully orders the list.
     */
    private void sortCuts() {
        // do an insertion sort on the cuts
        for(int i = 1; i < cuts.size(); i++){
            CutSegment cut = cuts.get(i);
            int j = i;
            while (j>0 && cuts.get(j-1).getStart() > cut.getStart() ) {
                cuts.set(j,cuts.get(j-1));
                j--;
            }
            cuts.set(j, cut);
        }
    }

    /**
     * Shift the Cuts' presentation start & end times to align them on the timeline, (since they may have moved).
     */
    void shiftCuts() {
        // Presentation bounds are source points plus startTime, e.g. startTime 4000000 and source
        // 1000000–2000000 give 5000000–6000000.
        for (CutSegment cut : cuts) {
            cut.setStart(cut.getSourceOut() + startTime);
            cut.getLength();
            cut.setEnd(cut.getSourceIn() + startTime);
        }
    }

    void shiftTimeline() {
        // Segments are laid back to back from startTime using their own lengths.
        long presentationOffset = startTime;
        for (CutSegment seg : timeline) {
            seg.setStart(presentationOffset);
            presentationOffset += seg.getLength();
            seg.setEnd(presentationOffset);
        }
    }

    void addFx(long timeStart, long timeEnd, boolean isUnbounded, int fxType, String fxData) {
        FxMarker fx = new FxMarker();
        // Presentation times become clip-relative; an end of -1 stays -1 to mark an open end. E.g.
        // startTime 2000000, timeStart 3500000 gives clipStart 1500000.
        long clipStart = timeStart - startTime;
        long clipEnd = (timeEnd == -1L) ? -1L : timeEnd - startTime;
        fx.configure(clipStart, clipEnd, isUnbounded, fxType, fxData);
        fx.setMovieEnd(startTime);
        fx.setMovieStart(startTime);
        fxTrack.addTrack(fx);
    }

    void addFxWithData(long timeStart, long timeEnd, boolean isUnbounded, int fxType, String fxData, Object data) {
        FxMarker fx = new FxMarker();
        long clipStart = timeStart - startTime;
        long clipEnd = (timeEnd == -1L) ? -1L : timeEnd - startTime;
        fx.setData(data);
        fx.configure(clipStart, clipEnd, isUnbounded, fxType, fxData);
        fx.setMovieEnd(startTime);
        fx.setMovieStart(startTime);
        fxTrack.addTrack(fx);
    }

    void addOverlay(long timeStart, long timeEnd, boolean isUnbounded, int fxType, String fxData) {
        long clipStart = timeStart - startTime;
        long clipEnd = (timeEnd == -1L) ? -1L : timeEnd - startTime;
        EffectTrack overlay = new EffectTrack();
        overlay.configure(clipStart, clipEnd, isUnbounded, fxType, fxData);
        overlay.setMovieEnd(startTime);
        overlay.setMovieStart(startTime);
        overlayTrack.addTrack(overlay);
    }

    void addTextOverlay(long timeStart, long timeEnd, boolean isUnbounded, int fxType, TextData textData) {
        long clipStart = timeStart - startTime;
        long clipEnd = (timeEnd == -1L) ? -1L : timeEnd - startTime;
        TextMarker textMarker = new TextMarker();
        if (textMarker != null) {
            textMarker.applyText(clipStart, clipEnd, isUnbounded, fxType, textData);
            textMarker.setMovieEnd(startTime);
            textMarker.setMovieStart(startTime);
            textTrack.addTrack(textMarker);
        }
    }

    /**
     * In a segment sourceOut is its first source point and sourceIn its last; in a cut they bound
     * the removed media.
     */
    private void addGapSegment(long sourceOutStart, long presentationStart, long length) {
        CutSegment segment = new CutSegment(presentationStart, presentationStart + length);
        segment.setSourceIn(sourceOutStart+length);
        segment.setSourceOut(sourceOutStart);
        timeline.add(segment);
    }

    /**
     * Source points are presentation points minus startTime, which holds only while presentation
     * and source stay aligned.
     */
    private void addSegment(long presentationStart, long length) {
        long presentationEnd = presentationStart + length;
        CutSegment segment = new CutSegment(presentationStart, presentationEnd);
        segment.setSourceIn(presentationEnd-startTime); // correct for clip start offset
        segment.setSourceOut(presentationStart-startTime);
        timeline.add(segment);
    }

    /**
     * Takes presentation times; -1 for either end leaves the cut open. An overlapping cut is
     * reused instead of adding a second one. E.g. startTime 1000000, insertCut(3000000, -1) gives
     * sourceOut 2000000 and an open cut.
     */
    void insertCut(long sourceOut, long sourceIn) {
        CutSegment cut = findCutOverlapping(sourceOut, sourceIn);
        if (cut == null) {
            cut = new CutSegment();
            cuts.add(cut);
        }
        cut.setEnd(sourceIn);
        cut.setStart(sourceOut);
        cut.setSourceOut(sourceOut == -1 ? sourceOut : sourceOut - startTime);
        cut.setSourceIn(sourceIn == -1 ? sourceIn : sourceIn - startTime);
        cut.setOpen(sourceOut == -1 || sourceIn == -1);
        // Becomes currentCut so setCurrentEnd can close it later.
        currentCut = cut;
        sortCuts();
    }

    /**
     * Matches on an equal start, an equal end, or strict containment; a partial overlap is not
     * matched.
     */
    private CutSegment findCutOverlapping(long newStart, long newEnd) {
        for (CutSegment cut : cuts) {
            if (newStart == cut.getStart()
                    || newEnd == cut.getEnd()
                    || (newStart < cut.getStart() && newEnd > cut.getEnd())) {
                return cut;
            }
        }
        return null;
    }

    // find the start time of an fx track that immediately follows the movie start
    long findFxEnd(long newFxStart, long newFxEnd) {
        return findEndIn(newFxStart, newFxEnd, fxTrack.tracks);
    }

    // find the start time of an overlay track that immediately follows the movie start
    long findOverlayEnd(long newMarkerStart, long newMarkerEnd) {
        return findEndIn(newMarkerStart, newMarkerEnd, overlayTrack.tracks);
    }

    /**
     * Returns one before the movieStart of the first track, in list order, that starts after
     * newMarkerStart and either ends within the new range or contains newMarkerEnd; -1 when none.
     * E.g. new 1000–5000 and a track 3000–4000 give 2999.
     */
    private long findEndIn(long newMarkerStart, long newMarkerEnd, ArrayList<Track> tracks) {
        for (Track t : tracks) {
            if (t.movieStart == newMarkerStart) {
                continue;
            } else if (t.movieStart > newMarkerStart
                    && (t.movieEnd <= newMarkerEnd
                    || ((newMarkerEnd >= t.movieStart) && (newMarkerEnd <= t.movieEnd)))) {
                return t.movieStart - 1;
            }
        }
        return -1L;
    }

    /**
     * End is inclusive, so a boundary position matches the earlier segment. With no match the
     * first segment is returned; an empty timeline throws.
     */
    public CutSegment getSegmentAt(long sliderPosition) {
        // find the segment at the position
        for (CutSegment c : timeline) {
            if (c.getStart() <= sliderPosition && !c.isOpen() && sliderPosition <= c.getEnd()) {
                return c;
            }
        }
        return timeline.get(0);
    }

    /**
     * First closed cut in list order starting at or after the position; with twinSelect a closed
     * cut strictly containing it also qualifies.
     */
    CutSegment findPlayableCut(long playerPosition, boolean twinSelect) {
        for (CutSegment cut : cuts   ) {
            if (cut.getStart() >= playerPosition && !cut.isOpen()) {
                return cut;
            }
            if (twinSelect) {
                if (cut.getStart() < playerPosition && cut.getEnd() > playerPosition && !cut.isOpen()) {
                    return cut ;
                }
            }
        }
        return null;
    }
}
