/*
 * Tracks, in local fields, one open timeline entry for each of three effect kinds (video, subtitle
 * and transition), with its id and parameter; -1 means none is open. The start methods close that
 * kind's open entry and scan the Timeline track at that time for an entry covering it. They then
 * either open a new entry through addFx, addOverlay or addTextOverlay or clear the local state.
 * The close methods end the open entry at a given time, and checkEffectConflicts ends or drops an
 * open entry that runs into an existing one. Conflicts reach the listener as kind codes: 1 for
 * video, 0 for subtitle and 3 for transition.
 */
package com.obnevex.multimedia;

import android.util.Log;

import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.Track;
import com.obnevex.multimedia.timeline.TrackList;

import java.util.ConcurrentModificationException;

public class EffectObserver {
    public interface EffectConflictListener {
        void onEffectConflict(int effectType);
    }

    private EffectConflictListener listener;
    private Timeline effectManager;
    /**
     * Set by startVideoEffect and read only when checkEffectConflicts closes a video entry; reset
     * and closeEffectsInRange leave it unchanged.
     */
    private Object effectOwner;

    private String activeSubtitleParam;
    private String activeVideoParam;

    /**
     * Each start method compares the new id with these, so starting the id that is already open
     * does nothing.
     */
    private int activeSubtitleEffect = -1;
    private int activeVideoEffect = -1;
    private int activeTransitionEffect = -1;
    private TextData activeTransitionData;

    public EffectObserver(Timeline manager, EffectConflictListener listener) {
        this.effectManager = manager;
        this.listener = listener;
    }

    /**
     * Local state is cleared before resetTracks is called, so a ConcurrentModificationException
     * thrown there is printed and swallowed with the fields already at -1 and null.
     */
    public void reset() {
        activeSubtitleEffect = -1;
        activeVideoEffect = -1;
        activeTransitionEffect = -1;
        activeTransitionData = null;

        activeVideoParam = null;
        activeSubtitleParam = null;

        try {
            effectManager.resetTracks();
        } catch (ConcurrentModificationException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Clears the same local state as reset, then passes ids and ranges to filterIds unchanged.
     */
    public void closeEffectsInRange(int[] ids, int[] ranges) {
        activeSubtitleEffect = -1;
        activeVideoEffect = -1;
        activeTransitionEffect = -1;
        activeTransitionData = null;

        activeVideoParam = null;
        activeSubtitleParam = null;

        try {
            effectManager.filterIds(ids, ranges);
        } catch (ConcurrentModificationException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Runs the same two-way check for each kind in turn. When the timeline has an open entry at
     * movieTime and movieTime lies before that entry's start, the open entry is removed outright.
     * Otherwise, when findTrack(movieTime) on that kind's track returns an entry, the open entry
     * is closed just before that entry starts. In both cases the local fields are cleared and the
     * listener is told the kind.
     */
    public void checkEffectConflicts(long movieTime) {
        Track entry;

        entry = effectManager.findOpenFxEntry(movieTime);
        TrackList effectList;

        if (entry != null) {
            effectList = effectManager.getFxTrackAt(movieTime);
            Track lastEntry = effectList.findTrack(movieTime);

            // Example: an open video entry that starts at 2000, checked with movieTime 1500, is
            // removed and 1 is reported.
            if (movieTime < entry.getMovieStart()) {
                activeVideoEffect = -1;
                activeVideoParam = null;

                effectManager.removeOpenFxEntry(movieTime);
                listener.onEffectConflict(1);
            } else if (lastEntry != null) {
                // Ending at start - 1 keeps the two entries from overlapping. For example, a next
                // entry at 5000 ends this one at 4999. The local fields are cleared after this
                // call, so it receives the open effect and its parameter.
                effectManager.closeFxAt(lastEntry.getMovieStart() - 1, activeVideoEffect, activeVideoParam, effectOwner);
                activeVideoEffect = -1;
                activeVideoParam = null;

                listener.onEffectConflict(1);
            }
        }

        // Subtitle effect conflicts
        entry = effectManager.findOpenOverlayEntry(movieTime);

        if (entry != null) {
            effectList = effectManager.getOverlayTrackAt(movieTime);
            Track nextEntry = effectList.findTrack(movieTime);

            if (movieTime < entry.getMovieStart()) {
                activeSubtitleEffect = -1;
                activeSubtitleParam = null;

                effectManager.removeOpenOverlayEntry(movieTime);
                listener.onEffectConflict(0);
            } else if (nextEntry != null) {
                effectManager.closeOverlayAt(nextEntry.getMovieStart() - 1, activeSubtitleEffect, activeSubtitleParam);
                activeSubtitleEffect = -1;
                activeSubtitleParam = null;

                listener.onEffectConflict(0);
            }
        }

        // Transition effect conflicts
        entry = effectManager.findOpenTextEntry(movieTime);

        if (entry != null) {
            effectList = effectManager.getTextTrackAt(movieTime);
            Track nextEntry = effectList.findTrack(movieTime);

            if (movieTime < entry.getMovieStart()) {
                activeTransitionEffect = -1;
                activeTransitionData = null;

                effectManager.removeOpenTextEntry(movieTime);
                listener.onEffectConflict(3);
            } else if (nextEntry != null) {
                effectManager.closeTextOverlayAt(nextEntry.getMovieStart() - 1, activeTransitionEffect, activeTransitionData);
                activeTransitionEffect = -1;
                activeTransitionData = null;

                listener.onEffectConflict(3);
            }
        }
    }

    /**
     * Does nothing if no video effect is open. If closeFxAt throws IndexOutOfBoundsException, the
     * assignments below are skipped and the effect stays open locally.
     */
    public void closeVideoEffect(long movieTime, Object owner){
        Log.v("EffectObserver", "closeOpenVideoEffectAtTime: VideoEffectManager " + (owner!=null));

        try {
            if(activeVideoEffect != -1){
                // Unlike checkEffectConflicts, this closes with the owner argument, not the stored
                // effectOwner.
                effectManager.closeFxAt(movieTime, activeVideoEffect, activeVideoParam, owner);
                activeVideoEffect = -1;
                activeVideoParam = null;
            }
        } catch (IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Same as closeVideoEffect, but with a null owner and no log line.
     */
    public void closeActiveVideoEffect(long movieTime) {
        try {
            if (activeVideoEffect != -1) {
                effectManager.closeFxAt(movieTime, activeVideoEffect, activeVideoParam, null);
                activeVideoEffect = -1;
                activeVideoParam = null;
            }
        } catch (IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Closes at time itself, whereas startSubtitleEffect closes the previous subtitle at movieTime
     * - 1. An IndexOutOfBoundsException leaves the subtitle open locally.
     */
    public void closeSubtitleEffect(long time) {
        try {
            if (activeSubtitleEffect != -1) {
                effectManager.closeOverlayAt(time, activeSubtitleEffect, activeSubtitleParam);
                activeSubtitleEffect = -1;
                activeSubtitleParam = null;
            }
        } catch(IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Writes the stored activeTransitionData at movieTime, not data. On IndexOutOfBoundsException the
     * transition stays open locally.
     */
    public void closeTransitionEffect(long movieTime, TextData data) {
        try {
            if (activeTransitionEffect != -1) {
                effectManager.closeTextOverlayAt(movieTime, activeTransitionEffect, activeTransitionData);
                activeTransitionEffect = -1;
                activeTransitionData = null;
            }
        } catch (IndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * effectOwner is stored even when videoEffect is already active and nothing else happens.
     * Example: switching from 4 to 7 at 3000 closes 4 at 3000; unless a video entry covers 3000,
     * it then opens 7 at 3000 and records it.
     */
    public void startVideoEffect(long movieTime, int videoEffect, String videoParam, Object owner) {
        effectOwner = owner;

        if (videoEffect != activeVideoEffect) {
            if (activeVideoEffect != -1) {
                // This call is not inside a try, so an IndexOutOfBoundsException from closeFxAt
                // reaches the caller, unlike in closeVideoEffect. The video close uses movieTime
                // itself, not movieTime - 1.
                effectManager.closeFxAt(movieTime, activeVideoEffect, activeVideoParam, owner);
            }

            boolean hasEffectConflict = false;

            try {
                // The covering-entry scan runs only when an effect was open beforehand, so
                // starting from idle never reports a conflict. Coverage includes the start and
                // excludes the end.
                if (activeVideoEffect != -1) {
                    for (Track entry : effectManager.getFxTrackAt(movieTime).tracks) {
                        if (movieTime >= entry.getMovieStart() && movieTime < entry.getMovieEnd()) {
                            hasEffectConflict = true;
                            break;
                        }
                    }

                    if (hasEffectConflict) {
                        listener.onEffectConflict(1);
                    }
                }
            } catch (ConcurrentModificationException exc) {
                exc.printStackTrace();
            }

            // Effect id 0 closes the current video effect without opening another; a conflict also
            // leaves nothing open locally.
            if (hasEffectConflict || videoEffect == 0) {
                activeVideoEffect = -1;
                activeVideoParam = null;
            } else {
                effectManager.addFx(movieTime, -1L, true, videoEffect, videoParam);
                activeVideoEffect = videoEffect;
                activeVideoParam = videoParam;
            }
        }
    }

    /**
     * Same flow as startVideoEffect, but it closes with a null owner and leaves effectOwner
     * unchanged.
     */
    public void startVideoEffectWithoutOwner(long movieTime, int videoEffect, String videoParam) {
        if (videoEffect != activeVideoEffect) {
            if (activeVideoEffect != -1) {
                effectManager.closeFxAt(movieTime, activeVideoEffect, activeVideoParam, null);
            }

            boolean hasEffectConflict = false;

            try {
                if (activeVideoEffect != -1) {
                    for (Track entry : effectManager.getFxTrackAt(movieTime).tracks) {
                        if (movieTime >= entry.getMovieStart() && movieTime < entry.getMovieEnd()) {
                            hasEffectConflict = true;
                            break;
                        }
                    }

                    if (hasEffectConflict) {
                        listener.onEffectConflict(1);
                    }
                }
            } catch (ConcurrentModificationException exc) {
                exc.printStackTrace();
            }

            if (hasEffectConflict || videoEffect == 0) {
                activeVideoEffect = -1;
                activeVideoParam = null;
            } else {
                effectManager.addFx(movieTime, -1L, true, videoEffect, videoParam);
                activeVideoEffect = videoEffect;
                activeVideoParam = videoParam;
            }
        }
    }

    /**
     * Subtitle id 100 only closes the open subtitle. Example: switching subtitles at 5000 closes
     * the old one at 4999 and opens the new one at 5000.
     */
    public void startSubtitleEffect(long movieTime, int subtitleEffect, String subtitleText) {
        if (subtitleEffect != activeSubtitleEffect) {
            if (activeSubtitleEffect != -1) {
                effectManager.closeOverlayAt(movieTime - 1, activeSubtitleEffect, activeSubtitleParam);
            }

            boolean hasEffectConflict = false;

            // This scan has no ConcurrentModificationException handler, unlike the video path, so
            // that exception reaches the caller.
            if(activeSubtitleEffect != -1) {
                for (Track track : effectManager.getOverlayTrackAt(movieTime).tracks) {
                    if (movieTime >= track.getMovieStart() && movieTime < track.getMovieEnd()) {
                        hasEffectConflict = true;
                        listener.onEffectConflict(0);
                        break;
                    }
                }
            }

            if(hasEffectConflict || subtitleEffect == 100){
                activeSubtitleEffect = -1;
                activeSubtitleParam = null;
            } else{
                // The text is stored before addOverlay is called, and the effect id only after
                // it.
                activeSubtitleParam= subtitleText;
                effectManager.addOverlay(movieTime, -1L, true, subtitleEffect, subtitleText);
                activeSubtitleEffect = subtitleEffect;
            }
        }
    }

    /**
     * Transition id 200 only closes the open transition. As with subtitles, the previous
     * transition is closed at movieTime - 1, and the scan has no exception handler.
     */
    public void startTransitionEffect(long movieTime, int transitionEffect, TextData data) {
        if (transitionEffect != activeTransitionEffect) {
            if (activeTransitionEffect != -1) {
                effectManager.closeTextOverlayAt(movieTime - 1, activeTransitionEffect, activeTransitionData);
            }

            boolean hasEffectConflict = false;

            if (activeTransitionEffect != -1) {
                for (Track entry : effectManager.getTextTrackAt(movieTime).tracks) {
                    if (movieTime >= entry.getMovieStart() && movieTime < entry.getMovieEnd()) {
                        hasEffectConflict = true;
                        listener.onEffectConflict(3);
                        break;
                    }
                }
            }

            if (hasEffectConflict || transitionEffect == 200) {
                activeTransitionEffect = -1;
            } else {
                effectManager.addTextOverlay(movieTime, -1L, true, transitionEffect, data);
                activeTransitionEffect = transitionEffect;
                activeTransitionData = data;
            }
        }
    }

    /**
     * Discards the entry instead of closing it: the last entry of the text track at movieTime is
     * removed only if it is still unbounded, and only then is the local transition state cleared.
     * A bounded last entry leaves everything as it is.
     */
    public void finishTransitionEffect(long movieTime) {
        TrackList segment = effectManager.getTextTrackAt(movieTime);
        if (segment.last != null) {
            if(segment.last.isUnbounded()) {
                segment.removeLast();
                activeTransitionEffect = -1;
                activeTransitionData = null;
            }
        }
    }
}
