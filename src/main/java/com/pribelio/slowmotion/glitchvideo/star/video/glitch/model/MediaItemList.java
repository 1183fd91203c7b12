/*
 * Turns a timeline's segments into an ordered list of entries, each wrapping one Clip, and lets
 * callers reorder, remove and look up entries by position or by time. An entry's index is fixed
 * when the list is built, so after moveItem it can differ from the current position that
 * indexOfEntry returns.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;

import java.util.ArrayList;

public class MediaItemList extends Callbacks {
    private ArrayList<MediaItemEntry> entries ;
    public MediaItemList(Timeline timeline) {
        entries = new ArrayList<>();
        // If reading the timeline throws, the stack trace is printed and the list keeps the
        // entries added before the failure.
        try{
            for (int i = 0; i< timeline.segmentCount(); i++)
            {
                long idx = entries.size();
                entries.add(new MediaItemEntry(idx, 0, timeline.segmentByIndex(i)));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static final class MediaItemEntry extends Listener {

        private long index;
        private int kind;
        private Clip clip;

        MediaItemEntry(long index, int kind, Clip clip) {
            this.index = index;
            this.clip = clip;
            this.kind = kind;
        }

        public long getIndex() {
            return index;
        }

        public Clip getClip() {
            return clip;
        }
    }

    public int size() {
            return entries.size();
    }

    /**
     * dst is a position in the list after the removal: with A, B, C, moveItem(0, 2) removes A to
     * leave B, C, then inserts at 2 to give B, C, A.
     */
    public void moveItem(int src, int dst) {
        if(src == dst)
            return;

        MediaItemEntry itemToMove = entries.remove(src);
        entries.add(dst, itemToMove);
    }

    public int indexOfEntry(MediaItemEntry entry) {
        return entries.indexOf(entry);

    }

    public MediaItemEntry getItemAt(int i) {
        return entries.get(i);
    }

    /**
     * An index at or past the end is ignored.
     */
    public void removeItemAt(int i) {
        if(i < entries.size())
            entries.remove(i);
    }

    /**
     * Returns the first entry whose clip starts at or before time and ends after it. A time equal
     * to the last entry's end maps to that entry, so the very end of the timeline still resolves.
     * At least one entry is expected.
     */
    public MediaItemEntry findItemAt(long time){
        for (MediaItemEntry entry: entries) {
            if(entry.clip.getStartTime() <= time && time < entry.clip.getEndTime())
            {
                return entry;
            }
        }
        if (entries.get(entries.size()-1).getClip().getEndTime() == time){
            return entries.get(entries.size()-1);
        }else
            return null;
    }


}
