/*
 * Answers time-based questions about a MediaItemList by finding the entry whose clip covers a
 * given time and asking that clip; setMediaItems can replace the list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.obnevex.multimedia.timeline.CutSegment;

public class TimelineController {
    private MediaItemList mediaItems;
    private static String TAG = "GDVideoEditor";

    public TimelineController(MediaItemList mediaItemList){
        this.mediaItems = mediaItemList;
    }

    public MediaItemList.MediaItemEntry findEntryAt(long time)
    {
        return mediaItems.findItemAt(time);
    }

    public MediaItemList getMediaItems() {
        return mediaItems;
    }

    /**
     * Null when no entry covers the time; otherwise whatever that clip's getCutAt returns.
     */
    public CutSegment getCutAt(long time){
        MediaItemList.MediaItemEntry entry = mediaItems.findItemAt(time);
        if(entry != null) {
            CutSegment cut = entry.getClip().getCutAt(time);
            return cut;
        }
        return null;
    }

    /**
     * Any exception, such as a position out of range, is reported as not open.
     */
    public boolean isCutOpen(int pos){
        try
        {
            return (mediaItems.getItemAt(pos).getClip().currentCut != null && mediaItems.getItemAt(pos).getClip().currentCut.isOpen());
        }
        catch (Exception e)
        {
            return false;
        }
    }
    public void setMediaItems(MediaItemList mediaItemList){
        this.mediaItems = mediaItemList;
    }
}
