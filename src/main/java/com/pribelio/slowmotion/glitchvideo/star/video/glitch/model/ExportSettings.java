package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import java.io.Serializable;

/**
 * Serializable holder of export options. Nothing is validated, and fields that are never set keep
 * the defaults below.
 */
public class ExportSettings implements Serializable {
    private String name;
    private String thumbnailPath = null;
    private String path;
    private String codec;
    private long fileSize;
    private int quality = 0;
    /**
     * Audio is left out unless setIncludeAudio(true) is called.
     */
    private boolean includeAudio = false;
    private boolean cancelled = false;
    private String previewPath = null;
    private String shareText = null;
    /**
     * Stays -1 until setSizeIndex is called.
     */
    private int sizeIndex = -1;
    private boolean trimmed = false;

    public boolean isSaved() {
        return saved;
    }

    /**
     * This is a one-way flag: once marked saved, nothing in this class clears it.
     */
    public void markSaved() {
        saved = true;
    }

    /**
     * Declared below its accessors, but still initialised to false for each new instance.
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
}
