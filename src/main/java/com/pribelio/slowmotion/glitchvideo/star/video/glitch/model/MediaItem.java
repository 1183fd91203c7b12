/*
 * Describes one gallery entry: its name, media type, position, a duration already formatted for
 * display, and selection state. The constructor formats a duration only for videos, while
 * setDuration reformats from a string for any type.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class MediaItem {
    private String name;
    private MediaType type;
    private String durationText;
    private int index;
    private boolean checked;
    private boolean selected;
    /**
     * Set only by the full constructor; the no-argument constructor leaves it at 0.
     */
    private long position;

    public enum MediaType{
        VIDEO,
        IMAGE,
        GIF,
        NONE,
    }

    public MediaItem() {
    }

    /**
     * Only VIDEO items get a formatted duration; IMAGE, GIF and NONE hold the fixed text 0000.
     */
    public MediaItem(String name, MediaType type, long position , long duration, int index, boolean checked) {
        this.name = name;
        this.type = type;
        this.position = position;
        this.index = index;
        this.checked = checked;
        if (type == MediaType.VIDEO)
            this.durationText = GlitchStarUtils.formatDurationRounded(duration);
        else
            this.durationText = "0000";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Parses the string as a whole number before formatting it; null or non-numeric input prints
     * the exception and formats 0 instead. The result overwrites durationText whatever the item's
     * type.
     */
    public void setDuration(String duration) {
        long durationLong;
        try{
            durationLong = Long.parseLong(duration);
        }catch (NumberFormatException exception){
            exception.printStackTrace();
            durationLong = 0;
        }
        this.durationText = GlitchStarUtils.formatDurationRounded(durationLong);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setSelected(boolean state){
        selected = state;
    }

    public boolean isSelected(){
        return selected;
    }

    public long getPosition() {
        return position;
    }
}
