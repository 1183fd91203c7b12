package com.obnevex.multimedia.timeline;

/**
 * Class that provides a marker in the context of a clip, for a region over that
 * an fx is rendered.
 */
public class FxMarker extends Track {

    /**
     * Forwards every argument unchanged to Track.configure and adds no behaviour.
     */
    @Override
    public void configure(long clipStart, long clipEnd, boolean isUnbounded, int uniqueId, String fxType) {
        super.configure(clipStart, clipEnd, isUnbounded, uniqueId, fxType);
    }

}
