/*
 * Keeps tracks in a list ordered by clip start and answers which track covers a movie time.
 * addTrack records the newest track as last so resizeLast or resizeLastWithValue can later close
 * it, turning an unbounded track into one with a movie range. The lookups scan in list order and
 * return the first track whose movie range holds the time; they differ only in what they return
 * and in their fallback when nothing matches.
 */
package com.obnevex.multimedia.timeline;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class TrackList  implements Serializable{
	private static final String TAG = "TrackList";
	public Track last = null;
	public ArrayList<Track> tracks = new ArrayList<>();


	TrackList() {}

	public Track findTrack(long onTime) {
		for (Track track : tracks) {
			// Unbounded tracks never match here, unlike the getter lookups below.
			if (track.getMovieStart() <= onTime
					&& !track.unbounded && onTime < track.getMovieEnd()) {
				return track;
			}
		}

		return null;
	}

	void addTrack(Track track) {
		this.last = track;
		tracks.add(track);
		sortTracks();
	}

	// Insertion sort by clip start
	void sortTracks() {
		// Walks from the end, sliding each track right past later tracks with a smaller clip
		// start; starts of 30, 10, 20 end as 10, 20, 30.
		for (int i = tracks.size() - 1; i >= 0; i--) {
			Track track = tracks.get(i);
			int j = i + 1;
			while (j < tracks.size() && tracks.get(j).getClipStart() < track.clipStart) {
				tracks.set(j - 1, tracks.get(j));
				j++;
			}
			tracks.set(j - 1, track);
		}
	}

	/**
	 * Needs a non-null last, which addTrack sets and clear and removeLast reset; size is added as
	 * an offset to both clip bounds.
	 */
	void resizeLast(long ts, long size) {
		last.unbounded = false;
		last.clipEnd = ts;
		last.setMovieEnd(size);
		last.setMovieStart(size);
	}

	public void resizeLastWithValue(long ts, long size, Object data) {
		last.unbounded = false;
		last.clipEnd = ts;
		last.setMovieEnd(size);
		last.setMovieStart(size);
		last.setData(data);
	}

	public int removeTrackAt(long timePos) {
		Track track = findTrack(timePos);
		// When no track covers timePos, remove(null) changes nothing and -1 is returned.
		tracks.remove(track);
		return (track != null) ? track.effect : -1;
	}

	void clear() {
		tracks.clear();
		last = null;
	}

	public ArrayList<TextData> getSegments() {
		ArrayList<TextData> segments = new ArrayList<TextData>();
		try {
			for (Track track : tracks){
                TextData text = ((TextMarker) track).getText();
                if (text != null)
                    segments.add(text);
            }
		} catch (Exception e) {
			// Stops at the first track that is not a text marker.
		}
		return segments;
	}

	public void appendTrack(Track track) {
		// Unlike addTrack, this neither sorts nor updates last.
		tracks.add(track);
	}

	public ArrayList<Track> copyTracks() {
		return new ArrayList<>(tracks);
	}

	public int getEffectAt(long onTime) {
		for (Track track : tracks) {
			// An unbounded track matches any time at or after its movie start.
			if (track.movieStart <= onTime
					&& (track.unbounded || onTime < track.movieEnd)) {
				return track.getEffect();
			}
		}

		return 200;
	}

	int getEffectOrZero(long onTime) {
		for (Track track : tracks) {
			if (track.movieStart <= onTime
					&& (track.unbounded || onTime < track.movieEnd)) {
				return track.getEffect();
			}
		}

		return 0;
	}

	Object getDataAt(long onTime) {
		for (Track track : tracks) {
			if (track.movieStart <= onTime
					&& (track.unbounded || onTime < track.movieEnd)) {
				return track.getData();
			}
		}

		return null;
	}

	Track.TrackData getDataHolderAt(long onTime) {
		for (Track track : tracks) {
			if (track.movieStart <= onTime
					&& (track.unbounded || onTime < track.movieEnd)) {
				return track.getDataHolder();
			}
		}

		return null;
	}

	int getEffectOr100(long onTime) {
		for (Track track : tracks) {
			if (track.movieStart <= onTime
					&& (track.unbounded || onTime < track.movieEnd)) {
				return track.getEffect();
			}
		}

		return 100;
	}

	public boolean lastIsUnbounded() {
		return last != null && last.isUnbounded();
	}

	public void removeLast() {
		tracks.remove(last);
		last = null;
	}

	@Override
	public String toString() {
		return TAG + "-> Tracks:" + tracks + ", Last:" + last;
	}

	public ArrayList<Track> getTracks() {
		// Returns the live list, so changes show in this TrackList, unlike copyTracks.
		return tracks;
	}

}
