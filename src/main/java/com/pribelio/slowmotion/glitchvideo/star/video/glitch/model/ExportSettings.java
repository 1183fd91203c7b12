/*
 * Every member reads or writes a single field, except toString, which always returns an empty
 * string, and getDownloadUrl, which builds an address from two fields. Several accessors have
 * names that differ from their fields: getDescription returns artist, getFolderName returns
 * category, getProductId returns objectKey, getId returns trackId and setStartPosition writes
 * startPoint. The saved and paid flags can only be turned on, because markSaved and markPremium
 * are their only writers.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import java.io.Serializable;

/**
 * Serializable holder of export options, and the music track the music screens list, play and
 * download (title, artist, duration in ms, genre, stored object, paid or free). Nothing is
 * validated, and fields that are never set keep the defaults below.
 */
public class ExportSettings implements Serializable {
    private String name;
    private String thumbnailPath = null;
    private String path;
    private String codec;
    private long fileSize;
    private int quality = 0;
    private boolean includeAudio = false;
    private boolean cancelled = false;
    private String previewPath = null;
    private String shareText = null;
    /**
     * Stays at -1 until setSizeIndex is called, and no range is checked.
     */
    private int sizeIndex = -1;
    private boolean trimmed = false;

    public boolean isSaved() {
        return saved;
    }

    /**
     * One-way: no method resets saved to false, so an instance stays saved once marked.
     */
    public void markSaved() {
        saved = true;
    }

    /**
     * Declared below the methods that use it, but its initializer still runs at construction like
     * the others, so isSaved starts false.
     */
    private boolean saved = false;

    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isIncludeAudio() {
        return includeAudio;
    }

    public void setIncludeAudio(boolean includeAudio) {
        this.includeAudio = includeAudio;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }


    public void setSizeIndex(int index) {
        this.sizeIndex = index;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }

    /**
     * Always empty, so string concatenation or logging of an instance shows none of its fields.
     */
    @Override
    public String toString() {
        return "";
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getCodec(){
        return codec;
    }

    public void setCodec(String codec){
        this.codec = codec;
    }

    public String getThumbnailPath() { return this.thumbnailPath;}
    public void setThumbnailPath(String path) {this.thumbnailPath = path;}

    private String title;
    /**
     * Defaults to an empty string rather than null, so getDescription returns non-null for a track
     * whose artist was never set.
     */
    private String artist = "";
    private long duration;
    private String category;
    private int trackId;
    private String bucket;
    private String objectKey;
    /**
     * Only markPremium writes this, and it only writes true.
     */
    private boolean paid = false;
    private boolean inAppTrack = false;
    private boolean selected = false;
    private int startPoint = 0;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }

    /** The second line of a track row: its artist. */
    public String getDescription() { return artist; }

    /** Duration in milliseconds. */
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public void setCategory(String category) { this.category = category; }

    /** Downloaded tracks are kept in one folder per genre. */
    public String getFolderName() { return category; }

    /**
     * getId and setTrackId are the read and write sides of trackId, despite the different names.
     */
    public int getId() { return trackId; }
    public void setTrackId(int trackId) { this.trackId = trackId; }

    public void setBucket(String bucket) { this.bucket = bucket; }
    public void setObjectKey(String objectKey) { this.objectKey = objectKey; }

    /** The stored object of a track that must be downloaded; null for bundled and device tracks. */
    public String getProductId() { return objectKey; }

    public String getDownloadUrl() {
        return objectKey == null ? null : "https://" + bucket + ".s3.amazonaws.com/" + objectKey;
    }

    public void markPremium() { paid = true; }
    public boolean isPaid() { return paid; }

    public void setInAppTrack(boolean inAppTrack) { this.inAppTrack = inAppTrack; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** Where playback of the track starts, in milliseconds. */
    public int getStartPoint() { return startPoint; }
    /**
     * Writes startPoint, which getStartPoint returns; the value is taken as given, with no check
     * against duration.
     */
    public void setStartPosition(int startPoint) { this.startPoint = startPoint; }
}
