/*
 * Keeps an ordered list of clips laid end to end on one time axis, together with display settings,
 * and forwards time-based queries and edits to the clip that covers a given time. Inserting,
 * removing or moving a clip triggers recomputeOffsets, which gives every clip consecutive start
 * and end times and a layer equal to its list position, and sums them into duration. applyCuts and
 * recalculateStarts instead let each clip rebuild its own times from a running total, then move
 * that clip's fx, overlay and text entries by the lengths of its cuts. The time and index lookups
 * fall back to the first clip or to a placeholder Clip("/", 1000) rather than throwing, and many
 * methods catch exceptions, print them and return a default. An entry counts as open when it is
 * the last entry of a clip's track and is unbounded; the close*At methods end a run at a given
 * time, back-filling earlier clips that lack entries.
 */
package com.obnevex.multimedia.timeline;

import com.obnevex.multimedia.utils.MediaBitrate;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

public class Timeline implements Serializable, Cloneable {

    /**
     * Starts at -1 until reset or a layout pass sets it; after recomputeOffsets it holds the start
     * of the last clip, because that pass reuses it as the running start.
     */
    long startTime = -1;
    /**
     * Total length of the timeline: the sum of clip durations after recomputeOffsets, or the last
     * value returned by the clips in applyCuts and recalculateStarts. segmentAt and
     * segmentContaining clamp query times to it, so it must be current before lookups.
     */
    long duration = 0;
    private int height;
    /**
     * Only read back by getOffset and by hasChanges, where any nonzero value counts as a change.
     */
    private int offset;
    private int width;
    private boolean repeating = false;
    private boolean exclusive = false;
    /**
     * Set only by markModified and cleared by the constructor and reset; one of the inputs to
     * hasChanges.
     */
    private boolean modified = false;
    private String title;
    /**
     * The list itself is handed out by getSegments, so edits made through it skip recomputeOffsets
     * and leave clip times and duration stale until a layout pass runs.
     */
    private final ArrayList<Clip> segments = new ArrayList<>();
    private boolean visible = true;
    /**
     * Public and given no initial value here, so it is null until a caller assigns one.
     */
    public ArrayList<String> tags;
    private static final String TAG = "Timeline";

    public Timeline() {
        modified = false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setExclusive(boolean exclusive){
        this.exclusive = exclusive;
    }

    public boolean isExclusive(){
        return exclusive;
    }

    /**
     * True only when both dimensions are nonzero; reset sets both to 0, so a reset timeline
     * reports no size.
     */
    public boolean hasSize(){
        return (height!=0 && width!=0);
    }

    public int getHeight(){
        return height;
    }

    public int getWidth(){
        return width;
    }

    /**
     * Restores the defaults and drops every clip; startTime becomes 0 here, not the -1 a new
     * instance starts with. Title, offset and tags are left as they were.
     */
    public void reset() {
        segments.clear();
        visible = true;
        startTime = 0;
        duration = 0;
        repeating = false;
        exclusive = false;
        modified = false;
        setSize(0, 0);
    }

    public ArrayList<Clip> getSegments() {
        return segments;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same segments list and clips with
     * the original. Any throwable from it is passed on unchecked through sneakyThrow.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only the first clip decides: "My Videos" when its path contains the argument, for example
     * path "/a/b.mp4" with argument "/a", otherwise "Gallery". With no clips, get(0) throws, the
     * trace is printed and "Gallery" is returned.
     */
    public String categoryOf(String path) {
        try {        
            Clip segment = segments.get(0);

            if (segment.getPath().contains(path))
                return "My Videos";

            return "Gallery";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "Gallery";
    }



    /**
     * Clips with zero duration are dropped without effect. The index must lie in 0..size or
     * ArrayList.add throws, and that exception is not caught here. After insertion every clip is
     * laid out again so later clips move right by the new clip's duration.
     */
    public void insertSegment(Clip segment, int index) {
        if (segment.duration == 0)
            return;

        startTime = 0;
        duration = 0;
        segments.add(index, segment);

        recomputeOffsets();
    }



    /**
     * Clamps the time into [0, duration] and returns the first clip whose half-open range [start,
     * end) contains it. Example with clips [0,5000) and [5000,8000): 5000 gives the second clip,
     * -3 becomes 0 and gives the first, and 9000 is clamped to 8000 and matched by the end check
     * below.
     */
    public Clip segmentAt(long startTime) {
        if (startTime < 0) {
            startTime = 0;
        }
        try {
            if (startTime > duration) {
                startTime = duration;
            }
            for (Clip segment : segments) {
                if (segment.getStartTime() <= startTime && segment.getEndTime() > startTime) {
                    return segment;
                }
            }
            // Catches the time equal to the last clip's end, which the half-open test misses; on
            // an empty list get(-1) throws and is caught.
            if (startTime == this.segments.get(this.segments.size() - 1).getEndTime()) {
                return this.segments.get(this.segments.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reached when nothing matched or a lookup threw; an empty list throws again here and
            // yields a fresh placeholder clip that is not part of the list.
            return this.segments.get(0);
        } catch (Exception e2) {
            return new Clip("/", 1000);
        }
    }

    /**
     * Uses the closed range [start, end], so at a shared boundary the earlier clip wins: with
     * clips [0,5000] and [5000,8000], time 5000 returns the first clip, where segmentAt returns
     * the second. Clamping and fallbacks match segmentAt.
     */
    public Clip segmentContaining(long startTime) {
        if (startTime < 0) {
            startTime = 0;
        }
        if (startTime > duration) {
            startTime = duration;
        }
        Iterator<Clip> iterator = segments.iterator();
        Clip segment;
        do {
            if (!iterator.hasNext()) {
                try {
                    return segments.get(0);
                } catch (Exception e) {
                    return new Clip("/", 1000);
                }
            }
            segment = iterator.next();
        } while (segment.getStartTime() > startTime || segment.getEndTime() < startTime);
        return segment;
    }

    /**
     * Clamps the index into [0, size - 1]: with three clips, index 7 returns the clip at 2 and -4
     * returns the clip at 0. An empty list makes the index -1, get throws, and the placeholder
     * clip is returned.
     */
    public Clip segmentByIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        try {
            if (index >= segments.size()) {
                index = segments.size() - 1;
            }
            return segments.get(index);
        } catch (Exception e) {
            return new Clip("/", 1000);
        }
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * True when the clip sits before the last position. A clip not in a non-empty list has indexOf
     * -1, which is below size - 1, so it also yields true; an empty list yields false.
     */
    public boolean hasNextSegment(Clip segment) {
        boolean ret = false;
        try {
            if (segments.indexOf(segment) < segments.size() - 1)
                ret = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same count as getSegmentCount; the try only adds a trace if size ever threw.
     */
    public int segmentCount() {
        int i = 0;
        try {
            i = segments.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Largest MediaBitrate.getBitrate value over all clip paths, 0 when there are no clips. If one
     * lookup throws, the loop stops and the maximum found so far is returned.
     */
    public int maxBitrate() {
        int ret = 0;

        try {
            int bitrate;

            if (segments.size() > 0) {
                for (Clip segment : segments) {
                    bitrate = MediaBitrate.getBitrate(segment.getPath());
                    if ( ret > bitrate)
                        continue;
                    ret = bitrate;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public long getDuration() {
        return duration;
    }

    /**
     * Requires both a duration of at least 1 and at least one clip; duration only changes in
     * layout passes and reset, so it reflects the last such pass.
     */
    public boolean hasContent() {
        try {
            if (duration < 1 ) {
                return false;
            }

            if (segments.size() < 1 ) {
                return false;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * segmentAt never yields null, so the text track is read from the first clip or the
     * placeholder when the time matches nothing.
     */
    public TrackList getTextTrackAt(long time) {
        return segmentAt(time).getTextTrack();
    }

    /**
     * Returns 301 only when the clip at the time has a current cut that reports isOpen; otherwise,
     * and when anything throws, 300.
     */
    public int getStatusAt(long time) {
        int status=300;

        try {
            CutSegment cutMovie = segmentAt(time).currentCut;
            if (cutMovie != null && cutMovie.isOpen())
                status = 301;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * The clip's own text track is asked first; when it returns 200, the same value used as the
     * default, the effect of the open text entry from findOpenTextEntry replaces it if one exists.
     */
    public int getTextEffectAt(long time) {
        int status = 200;
        try {
            status = segmentAt(time).getTextTrack().getEffectAt(time);
            if (status == 200) {
                Track entry = findOpenTextEntry(time);
                if (entry != null)
                    status = entry.getEffect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * findTrack is called twice and its result cast to TextMarker; any exception, a failed cast
     * included, is swallowed and null returned.
     */
    public TextData getItemAt(long time) {
        try {

            TrackList trackList = segmentAt(time).getTextTrack();

            if (trackList.findTrack(time) != null) {
                TextMarker item = (TextMarker) trackList.findTrack(time);
                return item.getText();
            }

        }
        catch ( Exception e ) {
        }

        return null;
    }


    /**
     * Concatenates the text items of every clip's text track in clip order.
     */
    public ArrayList<TextData> getAllItems() {
        ArrayList<TextData> items = new ArrayList<>();

        Iterator<Clip> iterator = segments.iterator();

        while (iterator.hasNext()) {
            items.addAll(iterator.next().getTextTrack().getSegments());
        }

        return items;
    }


    /**
     * Collects the copies each text track returns from copyTracks, in clip order.
     */
    public ArrayList<Track> getAllEntries() {
        ArrayList<Track> entries =new ArrayList<>();

        for (Clip segment : segments) {
            entries.addAll(segment.getTextTrack().copyTracks());
        }
        return entries;
    }



    /**
     * Cuts of all clips in clip order, taken from copyCuts; hasChanges compares this list by
     * position.
     */
    public ArrayList<CutSegment> getAllRanges() {
        ArrayList<CutSegment> ranges = new ArrayList<>();

        for (Clip segment : segments) {
            ranges.addAll(segment.copyCuts());
        }

        return ranges;
    }

    /**
     * The length the cuts of every clip keep, in microseconds.
     */
    public int getTrimmedDuration() {
        long length = 0;
        for (CutSegment range : getAllRanges())
            length += range.getLength();
        return (int) length;
    }

    /**
     * An exception from one clip ends the loop, leaving text tracks of later clips uncleared;
     * clearCuts behaves the same way.
     */
    public void clearTextTracks() {
        try {
            for (Clip segment : segments)
                segment.getTextTrack().clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCuts() {
        try {
            for (Clip segment : segments)
                segment.clearCuts();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-null result of findPlayableCut in clip order, passing cautious
     * through; null when no clip returns one or when a clip throws.
     */
    public CutSegment findRange(long startTime, boolean cautious) {
        try {
            CutSegment mediaSegment;

            for (Clip segment : segments) {
                    mediaSegment = segment.findPlayableCut(startTime, cautious);
                    if (mediaSegment != null)
                        return mediaSegment;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The whole range goes to the clip that contains startTime, as found by segmentFor, even when
     * endTime lies in a later clip.
     */
    public void applyRange(long startTime, long endTime) {
        try {
            segmentFor(startTime).insertCut(startTime, endTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Asks clips in list order, not from the clip at currentTime, and returns the first findFxEnd
     * result that is not negative; -1 when none is found. prevBoundary does the same with
     * findOverlayEnd.
     */
    public long nextBoundary(long currentTime, long maxSpan) {
        for (Clip segment : segments) {
            long end = segment.findFxEnd(currentTime, maxSpan);
            if (end > -1)
                return end;
        }
        return -1;
    }

    public long prevBoundary(long currentTime, long maxSpan) {
        for (Clip segment : segments) {
            long begin = segment.findOverlayEnd(currentTime, maxSpan);
            if (begin > -1)
                return begin;
        }
        return -1;
    }



    /**
     * Same half-open search as segmentAt, but with no clamping and with the placeholder as the
     * only fallback: with clips ending at 8000, time 9000 yields a new Clip("/", 1000) that is not
     * in the list, so edits routed to it reach no listed clip.
     */
    public Clip segmentFor(long time) {
        try {
            for (Clip segment : segments) {
                if (segment.getStartTime() <= time && time < segment.getEndTime()) {
                    return segment;
                }
            }
            if (this.segments.get(this.segments.size() - 1).getEndTime() == time) {
                return this.segments.get(this.segments.size() - 1);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return new Clip("/", 1000);
    }


    /**
     * Routes the fx to the clip containing startTime; addOverlay and addTextOverlay route the same
     * way to their own tracks.
     */
    public void addFx(long startTime, long endTime, boolean exclusive, int priority, String keyName) {
        try {
            segmentFor(startTime).addFx(startTime, endTime, exclusive, priority, keyName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOverlay(long startTime, long endTime, boolean exclusive, int priority, String keyName) {
        try {
            segmentFor(startTime).addOverlay(startTime, endTime, exclusive, priority, keyName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTextOverlay(long startTime, long endTime, boolean exclusive, int priority, TextData item) {
        try {
            segmentFor(startTime).addTextOverlay(startTime, endTime, exclusive, priority, item);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the clip at time has no fx, adds one from the clip start to time and walks back through
     * earlier clips: each without fx gets one spanning its whole range, and the first one with fx
     * has its last entry resized to the clip's full length with the new value, which ends the
     * walk. Example with clips [0,5000) and [5000,8000), fx only on the first, time 6000: the
     * second gets [5000,6000] and the first's last entry gets length 5000 from start 0.
     */
    public void closeFxAt(long time, int priority, String keyName, Object value) {
        try {
            if (time < 0)
                time = 0;

            Clip segment = segmentFor(time);
            if (segment != null) {
                if (!segment.hasFx()) {
                    segment.addFxWithData(segment.getStartTime(), time, false, priority, keyName, value);
                    // A placeholder clip is not in the list, so indexOf gives -1, the back-fill
                    // loop does not run and only the placeholder changes.
                    int i = segments.indexOf(segment) - 1;
                    for ( ;i>=0; i--) {
                        Clip prevSegment = segments.get(i);
                        if (prevSegment.hasFx()) {
                            prevSegment.fxTrack.resizeLastWithValue(prevSegment.getEndTime() - prevSegment.getStartTime(), prevSegment.getStartTime(), value);
                            return;
                        }
                        prevSegment.addFxWithData(prevSegment.getStartTime(), prevSegment.getEndTime(), false, priority, keyName, value);
                    }
                }
                else
                    segment.addToFxTrack(time - segment.getStartTime(), value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same back-fill as closeFxAt, applied to the overlay track without a data value.
     */
    public void closeOverlayAt(long time, int priority, String keyName) {
        try {
            if (time < 0)
                time = 0;

            Clip segment = segmentFor(time);
            if (segment != null) {
                if (!segment.hasOverlays()) {
                    segment.addOverlay(segment.getStartTime(), time, false, priority, keyName);
                    int i = (segments.indexOf(segment) - 1);
                    for ( ;i>=0; i--) {
                        Clip prevSegment = segments.get(i);
                        if (prevSegment.hasOverlays()) {
                            prevSegment.overlayTrack.resizeLast(prevSegment.getEndTime() - prevSegment.getStartTime(), prevSegment.getStartTime());
                            return;
                        }
                        prevSegment.addOverlay(prevSegment.getStartTime(), prevSegment.getEndTime(), false, priority, keyName);
                    }
                }
                else
                    segment.overlayTrack.resizeLast(time - segment.getStartTime(), segment.getStartTime());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same back-fill as closeFxAt, applied to the text track. The null check used there is absent
     * here.
     */
    public void closeTextOverlayAt(long time, int priority, TextData item) {
        try {

            if (time < 0)
                time = 0;

            Clip segment = segmentFor(time);

            if (!segment.hasText()) {
                segment.addTextOverlay(segment.getStartTime(), time, false, priority, item);
                int i = segments.indexOf(segment) - 1;
                for ( ;i>=0; i--) {
                    Clip prevSegment = segments.get(i);
                    if (prevSegment.hasText()) {
                        prevSegment.textTrack.resizeLast(prevSegment.getEndTime() - prevSegment.getStartTime(), prevSegment.getStartTime());
                        return;
                    }
                    prevSegment.addTextOverlay(prevSegment.getStartTime(), prevSegment.getEndTime(), false, priority, item);
                }
            }
            else
                segment.addToTextTrack(time - segment.getStartTime());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TrackList getFxTrackAt(long time) {
        return segmentAt(time).getFxTrack();
    }

    public TrackList getOverlayTrackAt(long time) {
        return segmentAt(time).getOverlayTrack();
    }

    /**
     * The fx track's value is taken first; 0, the same as the default, makes the open fx entry
     * from findOpenFxEntry decide when one exists.
     */
    public int getFxEffectAt(long time) {
        int status = 0;
        try {
            status = segmentAt(time).getFxTrack().getEffectOrZero(time);
            if (status == 0) {
                Track entry = findOpenFxEntry(time);
                if (entry != null)
                    status = entry.getEffect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * No catch here, so exceptions from the track reach the caller, unlike getFxDataHolderAt,
     * which returns null.
     */
    public Object getFxDataAt(long time) {
        return segmentAt(time).getFxTrack().getDataAt(time);
    }


    public Track.TrackData getFxDataHolderAt(long time) {
        try {
            return segmentAt(time).getFxTrack().getDataHolderAt(time);
        } catch (Exception e) {
            return null;
        }
        }

    /**
     * Like getFxEffectAt, with 100 as both the default and the value that triggers the fallback to
     * findOpenOverlayEntry.
     */
    public int getOverlayEffectAt(long time) {
        try {
            int status = segmentAt(time).getOverlayTrack().getEffectOr100(time);
            if (status == 100) {
                Track track = findOpenOverlayEntry(time);
                if (track != null) {
                    return track.getEffect();
                }
            }
            return status;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return 100;
    }
    

    /**
     * For each clip in order: its tracks adjust themselves, the clip rebuilds its times from the
     * running position, and then its entries are shifted back by its cuts. The shift steps look
     * the clip up again through index, which only advances after all of a clip's steps succeed.
     */
    public void applyCuts() {
        long timelineStart = 0;

        startTime = 0;
        int index = 0;

        for (Clip segment : segments) {

            try {
                segment.adjustFxTrack();
                segment.adjustOverlayTrack();
                segment.adjustTextTrack();

                // The value returned becomes the next clip's starting position; after the last
                // clip it is stored as duration, so returns of 5000 then 8000 leave duration at
                // 8000.
                timelineStart = segment.rebuildFrom(timelineStart);

                shiftFxTrack(index);
                shiftOverlayTrack(index);
                shiftTextTrack(index);
                index++;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        duration = timelineStart;
    }


    /**
     * True as soon as any clip reports unused media; false for an empty timeline.
     */
    public boolean hasUnusedMedia() {

        for (Clip segment : segments) {

            if (segment.hasUnusedMedia())
                return true;
        }
        return false;
    }

    /**
     * For each text entry, every cut in its clip whose sourceIn is at or before the entry's
     * original clipStart moves both clip bounds back by the cut's length; the test always uses the
     * start read before any move. Example with cuts of 1000 at sourceIn 2000 and 500 at sourceIn
     * 6000: an entry starting at 7000 moves to 5500, one at 3000 moves to 2000. Afterwards both
     * movie bounds are set to the clip's start time.
     */
    private void shiftTextTrack(int index) {
        try {

            Clip segment = segmentByIndex(index);

            Track track;

            long movieStart;
            long delta;

            ListIterator<Track> trackIterator = segment.textTrack.tracks.listIterator();

            while (trackIterator.hasNext()) {

                track = trackIterator.next();
                movieStart = track.getClipStart();

                ListIterator<CutSegment> rangeIterator = segment.getCuts().listIterator();


                while (rangeIterator.hasNext()) {

                    CutSegment range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    if (movieStart >= range.getSourceIn()) {
                        track.clipEnd -= delta;
                        track.clipStart -= delta;
                    }

                }


                track.setMovieEnd(segment.getStartTime());
                track.setMovieStart(segment.getStartTime());

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shift as shiftTextTrack, applied to the overlay track.
     */
    private void shiftOverlayTrack(int layer) {
        try {

            Clip segment = segmentByIndex(layer);

            Track track;

            long movieStart;
            long delta;

            ListIterator<Track> trackIterator = segment.overlayTrack.tracks.listIterator();

            while (trackIterator.hasNext()) {

                track = trackIterator.next();
                movieStart = track.getClipStart();

                ListIterator<CutSegment> rangeIterator = segment.getCuts().listIterator();


                while (rangeIterator.hasNext()) {

                    CutSegment range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    if (movieStart >= range.getSourceIn()) {
                        track.clipEnd -= delta;
                        track.clipStart -= delta;
                    }

                }


                track.setMovieEnd(segment.getStartTime());
                track.setMovieStart(segment.getStartTime());

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same shift as shiftTextTrack, applied to the fx track.
     */
    private void shiftFxTrack(int layer) {
        try {

            Clip segment = segmentByIndex(layer);

            Track track;

            long movieStart;
            long delta;

            ListIterator<Track> trackIterator = segment.fxTrack.tracks.listIterator();

            while (trackIterator.hasNext()) {

                track = trackIterator.next();
                movieStart = track.getClipStart();

                ListIterator<CutSegment> rangeIterator = segment.getCuts().listIterator();


                while (rangeIterator.hasNext()) {

                    CutSegment range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    if (movieStart >= range.getSourceIn()) {
                        track.clipEnd -= delta;
                        track.clipStart -= delta;
                    }

                }


                track.setMovieEnd(segment.getStartTime());
                track.setMovieStart(segment.getStartTime());

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like applyCuts, but each clip recomputes through resetDuration, with no adjust step, and
     * entries are advanced rather than shifted. The whole loop shares one try, so an exception
     * stops the remaining clips and leaves duration unchanged.
     */
    public void recalculateStarts() {
        long durationTotal = 0;
        try {
            int layer =0;

            startTime =0;

            for (Clip segment : segments) {

                durationTotal =  segment.resetDuration(durationTotal);

                advanceFxTrack(layer);
                advanceOverlayTrack(layer);
                advanceTextTrack(layer);

                layer++;
            }


            duration = durationTotal;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The reverse of shiftTextTrack: adds each cut's length when start plus that length reaches
     * the cut's sourceIn. Unlike the shift, each test uses the start as already moved by earlier
     * cuts. The movie range is set to the clip's bounds.
     */
    private void advanceTextTrack(int layer) {

        try {

            Clip videoSegment = segmentByIndex(layer);

            ListIterator<Track> trackIterator = videoSegment.textTrack.tracks.listIterator();

            Track entry;
            while (trackIterator.hasNext()) {

                entry = trackIterator.next();
                ListIterator<CutSegment> rangeIterator = videoSegment.getCuts().listIterator();

                CutSegment range;
                long delta;
                while (rangeIterator.hasNext()) {
                    range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    // Example with cuts of 1000 at sourceIn 2000 then 500 at sourceIn 3000: an
                    // entry at 1500 passes the first test (2500 ≥ 2000) and moves to 2500, which
                    // then passes the second (3000 ≥ 3000) and ends at 3000.
                    if (entry.getClipStart() + delta >= range.getSourceIn()) {
                        entry.clipStart += delta;
                        entry.clipEnd += delta;
                    }
                }
                entry.setMovieStart(videoSegment.getStartTime());
                entry.setMovieEnd(videoSegment.getEndTime());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as advanceTextTrack, applied to the overlay track.
     */
    private void advanceOverlayTrack(int layer) {

        try {

            Clip videoSegment = segmentByIndex(layer);

            ListIterator<Track>  trackIterator = videoSegment.overlayTrack.tracks.listIterator();

            Track entry;
            while (trackIterator.hasNext()) {

                entry = trackIterator.next();
                ListIterator<CutSegment> rangeIterator = videoSegment.getCuts().listIterator();

                CutSegment range;
                long delta;
                while (rangeIterator.hasNext()) {
                    range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    if (entry.getClipStart() + delta >= range.getSourceIn()) {
                        entry.clipStart += delta;
                        entry.clipEnd += delta;
                    }
                }
                entry.setMovieStart(videoSegment.getStartTime());
                entry.setMovieEnd(videoSegment.getEndTime());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same as advanceTextTrack, applied to the fx track.
     */
    private void advanceFxTrack(int layer) {

        try {

            Clip videoSegment = segmentByIndex(layer);

            ListIterator<Track> trackIterator = videoSegment.fxTrack.tracks.listIterator();

            Track entry;
            while (trackIterator.hasNext()) {

                entry = trackIterator.next();
                ListIterator<CutSegment> rangeIterator = videoSegment.getCuts().listIterator();

                CutSegment range;
                long delta;
                while (rangeIterator.hasNext()) {
                    range = rangeIterator.next();
                    delta = range.getEnd() - range.getStart();

                    if (entry.getClipStart() + delta >= range.getSourceIn()) {
                        entry.clipStart += delta;
                        entry.clipEnd += delta;
                    }
                }
                entry.setMovieStart(videoSegment.getStartTime());
                entry.setMovieEnd(videoSegment.getEndTime());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One line per clip as path[start:end], for example "/a.mp4[0:5000]", each followed by a
     * newline; empty for no clips.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        for (Clip segment: this.segments ) {

            builder.append(segment.getPath());
            builder.append("[");
            builder.append(segment.getStartTime());
            builder.append(":");
            builder.append(segment.getEndTime());
            builder.append("]\n");

        }

        return builder.toString();
    }

    /**
     * Lays the clips end to end from 0 using each clip's duration field, sets each layer to the
     * list position, then lets each clip move its cuts and its timeline to the new start.
     * Durations 5000 and 3000 give [0,5000] at layer 0 and [5000,8000] at layer 1, duration 8000.
     * An exception stops the pass and leaves later clips with their old times.
     */
    private void recomputeOffsets() {
        try {

            startTime = 0L;
            duration = 0L;

            int layer =0;

            for (Clip segment: segments) {

                startTime = duration;

                segment.setStartTime(startTime);

                duration += segment.duration;

                segment.setEndTime(duration);

                segment.setLayer(layer);

                segment.shiftCuts();
                segment.shiftTimeline();
                layer++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns ArrayList.indexOf, so -1 when the clip is not in the list.
     */
    public int indexOfSegment(Clip segment) {
        int offset = 0;
        try {
            offset = segments.indexOf(segment);
        }
        catch (Exception e) {
        }
        return offset;
    }

    /**
     * Does not take the clip out of the list: it sets the current end of the clip covering
     * timeLocation to that time, and no layout pass follows.
     */
    public void removeSegmentAt(long timeLocation) {

        Clip segment = segmentFor(timeLocation);

        segment.setCurrentEnd(timeLocation);

    }

    /**
     * ArrayList.remove throws for an index outside 0..size-1; on success the remaining clips close
     * the gap through recomputeOffsets.
     */
    public void removeSegment(int index) {

        segments.remove(index);

        recomputeOffsets();

    }


    /**
     * newIndex is applied after the removal, so moving index 0 to 2 in A, B, C gives B, C, A.
     */
    public void moveSegment(int oldIndex, int newIndex){

        Clip segment = segments.remove(oldIndex);

        segments.add(newIndex, segment);

        recomputeOffsets();

    }


    /**
     * Clears the fx and overlay tracks of every clip; text tracks are kept.
     */
    public void resetTracks() {

        for (Clip segment : segments) {
            segment.clearFxTrack();
            segment.clearOverlayTrack();
        }

    }

    /**
     * Exact path match; the first matching clip in list order, or null.
     */
    public Clip findSegmentByName(String pathName) {

        for (Clip segment : segments) {

            if (segment.getPath().equals(pathName)) {
                return segment;
            }
        }

        return null;
    }


    /**
     * Starts at the clip containing time and walks toward the start of the list, checking only the
     * last fx entry of each clip; the nearest one that is unbounded is returned, null when none
     * is. A time past the end still finds the last clip through segmentAt's clamping.
     */
    public Track findOpenFxEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment); i>= 0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.fxTrack.last != null)
                if (videoSegment.fxTrack.last.isUnbounded())
                    return videoSegment.fxTrack.last;
        }

        return null;
    }

    /**
     * Removes the entry that findOpenFxEntry would return, and nothing more.
     */
    public void removeOpenFxEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment); i>=0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.fxTrack.last != null) {
                if (videoSegment.fxTrack.last.isUnbounded()) {
                    videoSegment.fxTrack.removeLast();
                    return;
                }
            }
        }
    }



    /**
     * Same backward search as findOpenFxEntry, over overlay tracks.
     */
    public Track findOpenOverlayEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment); i >=0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.overlayTrack.last != null)
                if (videoSegment.overlayTrack.last.isUnbounded())
                    return videoSegment.overlayTrack.last;
        }

        return null;
    }

    /**
     * Removes the entry findOpenOverlayEntry would return, and nothing more.
     */
    public void removeOpenOverlayEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment); i>=0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.overlayTrack.last != null) {
                if (videoSegment.overlayTrack.last.isUnbounded()) {
                    videoSegment.overlayTrack.removeLast();
                    return;
                }
            }
        }
    }


    /**
     * Same backward search as findOpenFxEntry, over text tracks.
     */
    public Track findOpenTextEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment); i >=0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.textTrack.last != null)
                if (videoSegment.textTrack.last.isUnbounded())
                    return videoSegment.textTrack.last;
        }

        return null;
    }

    /**
     * Removes the entry findOpenTextEntry would return, and nothing more.
     */
    public void removeOpenTextEntry(long time) {

        Clip segment = segmentAt(time);

        for (int i = segments.indexOf(segment);i>=0; i--) {
            Clip videoSegment = segments.get(i);
            if (videoSegment.textTrack.last != null) {
                if ( videoSegment.textTrack.last.isUnbounded()) {
                    videoSegment.textTrack.removeLast();
                    return;
                }
            }
        }
    }


    /**
     * Compares the current cuts with initRanges by count, then pairwise by sourceOut and sourceIn
     * at the same position, so the same cuts in another order count as a change. Lengths are
     * checked first, so the index loop stays in bounds.
     */
    public boolean hasChanges(ArrayList<CutSegment> initRanges) {

        try {

            ArrayList<CutSegment> rangeList = getAllRanges();

            if (initRanges.size() != rangeList.size())
                return true;

            for (int i = 0; i < initRanges.size(); i++) {

                if (rangeList.get(i).getSourceOut() != initRanges.get(i).getSourceOut()) {
                    return true;
                }

                if (rangeList.get(i).getSourceIn() != initRanges.get(i).getSourceIn()) {
                    return true;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Total fx entries over all clips; the text and overlay counters below sum their own tracks
     * the same way.
     */
    public int countFxEntries() {

        int ret = 0;

        for (Clip videoSegment : segments) {
            ret += videoSegment.getFxTrack().tracks.size();
        }

        return ret;
    }


    public int countTextEntries() {
        int ret = 0;

        for (Clip videoSegment : segments) {
            ret += videoSegment.getTextTrack().tracks.size();
        }

        return ret;
    }

    public int countOverlayEntries() {

        int ret = 0;

        for (Clip videoSegment : segments) {
            ret += videoSegment.getOverlayTrack().tracks.size();
        }

        return ret;
    }



    /**
     * movieStart of the first text entry of the first clip, narrowed to int, or 0 when that track
     * is empty; with no clips get(0) throws IndexOutOfBoundsException. getFirstEnd does the same
     * with movieEnd.
     */
    public int getFirstStart() {

        ArrayList<Track> tracks = segments.get(0).getTextTrack().getTracks();
        if (tracks.size() != 0)
            return (int) tracks.get(0).movieStart;

        return 0;
    }

    public int getFirstEnd() {

        ArrayList<Track> tracks = segments.get(0).getTextTrack().getTracks();
        if (tracks.size() != 0) {
            return (int) tracks.get(0).movieEnd;
        }

        return 0;
    }

    /**
     * Indexes stay within segmentCount, so segmentByIndex never falls back to the placeholder
     * here.
     */
    public boolean hasTextEntries() {

        for (int i = 0; i < segmentCount(); i++) {
            Clip segment = segmentByIndex(i);
            if (segment.getTextTrack().tracks.size() > 0)
                return true;
        }
        return false;
    }

    public boolean hasCuts() {

        for (int i = 0; i < segmentCount(); i++) {
            Clip segment = segmentByIndex(i);
            if (segment.getCutSegments().size() > 0)
                return true;
        }
        return false;
    }

    public void markModified() {
        modified = true;
    }

    /**
     * True when any clip has at least one overlay, fx or text entry.
     */
    public boolean hasAnyTrackItems() {
        for (int i = 0; i < segmentCount(); i++) {
            Clip segment = segmentByIndex(i);
            if (segment.getOverlayTrack().getTracks().size() > 0)
                return true;
            if (segment.getFxTrack().getTracks().size() > 0)
                return true;
            if (segment.getTextTrack().getTracks().size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Any text entry, cut or track entry, a nonzero offset, or the modified flag counts as a
     * change.
     */
    public boolean hasChanges() {
        return (hasTextEntries() ||
                hasCuts() ||
                hasAnyTrackItems() ||
                offset != 0 ||
                modified);
    }

    /**
     * audioIds are checked against fx entries and textIds against overlay entries; text tracks are
     * not checked. Any exception is reported as a mismatch.
     */
    public boolean hasMismatch(int[] audioIds, int[] textIds) {
        try {

            for (int i=0; i < segmentCount(); i++) {
                Clip segment = segmentByIndex(i);

                if (hasUnknownIds(audioIds, segment.getFxTrack().getTracks()))
                    return true;

                if (hasUnknownIds(textIds, segment.getOverlayTrack().getTracks()))
                    return true;

            }
            return false;
        }
        catch (Exception e) {
            return true;
        }

    }

    /**
     * Arrays.binarySearch needs ids sorted ascending. With ids {3, 7, 9}, an entry with effect 5
     * gives a negative result and the method returns true. A null array throws and also yields
     * true.
     */
    private boolean hasUnknownIds(int[] ids, ArrayList<Track> entities) {

        try {
            for (Track e : entities) {
                if (Arrays.binarySearch(ids, e.effect) <0) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception  e) {
            return true;
        }

    }


    /**
     * Same pairing of id lists and tracks as hasMismatch, but entries whose effect is not found
     * are removed instead of reported.
     */
    public void filterIds(int[] audioIds, int[] textIds) {

        try {

            for (int i=0; i < segmentCount(); i++) {
                Clip segment = segmentByIndex(i);

                filterList(textIds, segment.getOverlayTrack().getTracks());
                filterList(audioIds, segment.getFxTrack().getTracks());

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes in place; after a removal both i and length step back so the element that slid into
     * slot i is tested next. With effects [5, 3, 5] and ids {3}, the list ends as [3].
     */
    private void filterList(int[] ids, ArrayList<Track> entities) {

        try {

            int length = entities.size();

            for (int i = 0; i < length; i++) {
                if (Arrays.binarySearch(ids, entities.get(i).effect) < 0) {
                    entities.remove(i);
                    length--;
                    i--;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }



    /**
     * Unique fx ids over all clips, in first-seen order; collectOverlayIds does the same for
     * overlay ids.
     */
    public ArrayList<Integer> collectFxIds() {

        ArrayList<Integer> keys = new ArrayList<>();


        for (Clip segment : segments) {

            ArrayList<Integer> fxKeys = segment.getFxTrackIds();

            for (int k : fxKeys) {
                if (!keys.contains(k))
                    keys.add(k);
            }
        }

        return keys;
    }

    public ArrayList<Integer> collectOverlayIds() {

        ArrayList<Integer> keys = new ArrayList<>();


        for (Clip segment : segments) {

            ArrayList<Integer> wmKeys = segment.getOverlayTrackIds();

            for (int k : wmKeys) {
                if (!keys.contains(k))
                    keys.add(k);
            }
        }

        return keys;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
