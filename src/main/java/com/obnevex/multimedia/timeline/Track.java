/*
 * Describes one effect span on a timeline: a clip range, a movie range made by adding an offset to
 * it, an effect id and name, an unbounded flag, and a data holder whose value and movieStart
 * travel with the track.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Track implements Serializable {
	private static final String tag = "Track";
	long clipStart, clipEnd, movieStart, movieEnd;
	int effect;
	boolean unbounded = false;
	@SuppressWarnings("CanBeFinal")
	private TrackData data = new TrackData();
	String name;

	Track() {
	}

	public long getClipEnd() {
		return clipEnd;
	}

	public long getMovieStart() {
		return movieStart;
	}

	/**
	 * The result is copied into the holder so TrackData.movieStart matches; clipStart 50 and
	 * offset 1000 give 1050.
	 */
	void setMovieStart(long start) {
		movieStart = clipStart + start;
		data.movieStart = movieStart;
	}

	public long getMovieEnd() {
		return movieEnd;
	}

	/**
	 * The parameter is an offset added to clipEnd; unlike setMovieStart, the holder is not
	 * touched.
	 */
	void setMovieEnd(long start) {
		movieEnd = clipEnd + start;
	}

	public boolean isUnbounded() {
		return unbounded;
	}

	public long getClipStart() {
		return clipStart;
	}

	/**
	 * Sets only the clip range; movieStart and movieEnd keep their values until the setters run.
	 */
	public void configure(long ts, long te, boolean open, int id,
			final String name) {
		clipStart = ts;
		clipEnd = te;
		unbounded = open;
		effect = id;
		this.name = name;
	}

	public int getEffect() {
		return effect;
	}

	public String getName() {
		return name;
	}

	Object getData() {
		return data.value;
	}
	
	TrackData getDataHolder() {
		return data;
	}

	void setData(Object data) {
		this.data.value = data;
	}

	@Override
	public String toString() {
		return tag + ":{Movie Start:" + movieStart + ", Movie End:" + movieEnd
				+ ", Effect:" + effect + ", Clip Start:" + clipStart
				+ ", Clip End:" + clipEnd + "}";
	}

	public static class TrackData implements Serializable {
		public Object value;
		public long movieStart;
	}

}
