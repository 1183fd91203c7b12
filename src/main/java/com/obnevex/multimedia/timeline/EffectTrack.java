/*
 * A Track subtype with no state of its own; configure passes straight to Track.
 */
package com.obnevex.multimedia.timeline;

public class EffectTrack extends Track {
	public EffectTrack() {}

	@Override
	public void configure(long ts, long te,
			boolean open, int id, final String name) {
		super.configure(ts, te, open, id, name);
	}

}
