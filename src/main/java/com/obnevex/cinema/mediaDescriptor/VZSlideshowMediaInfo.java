/*
 * Holds the media chosen for a slideshow plus counts derived from it: update rescans the processed
 * list and recounts photos, videos and summed video duration, and setProcessedMedia replaces the
 * list and then calls update. Parcelling carries the counts, music title and artist, and the
 * processed list; the raw queue and the removed-id list are not written.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class VZSlideshowMediaInfo implements Parcelable {

    private int photoCount;
    private int videoCount;
    private long videoDuration;
    String musicTitle;
    String musicArtist;
    ArrayList<VZMediaDescription> mProcessedMedia;

    LinkedBlockingQueue<VZMediaDescriptorBuilder.MediaItem> mRawMedia;
    ArrayList<String> mRemovedItemsId;

    VZSlideshowMediaInfo(){
        photoCount = 0;
        videoCount = 0;
        videoDuration = 0;
        mProcessedMedia = new ArrayList<>();
        mRawMedia = new LinkedBlockingQueue<>();
        mRemovedItemsId = new ArrayList<>();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, video count before photo
     * count; changing one side without the other misreads every later field.
     */
    VZSlideshowMediaInfo(Parcel in){

        this.videoCount = in.readInt();
        this.photoCount = in.readInt();
        this.videoDuration = in.readLong();
        this.musicTitle = in.readString();
        this.musicArtist = in.readString();
        mProcessedMedia = new ArrayList<>();
        this.mProcessedMedia = in.readArrayList(VZMediaDescription.class.getClassLoader());
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public ArrayList<VZMediaDescription> getProcessedMedia() {
        return mProcessedMedia;
    }

    /**
     * Centers each item's focus point; an exception ends the loop silently, so items after the
     * failing one keep their old focus.
     */
    public void resetFocusPoint(){
        try {
            for (VZMediaDescription mediaDescription : mProcessedMedia) {
                mediaDescription.setFocusPoint(0.5F, 0.5F);
            }
        }catch (Exception e){}
    }

    /**
     * The argument's elements are copied into the existing list instead of storing the argument,
     * so later changes to the caller's list do not reach this object.
     */
    public void setProcessedMedia(ArrayList<VZMediaDescription> mProcessedMedia) {
        this.mProcessedMedia.clear();
        this.mProcessedMedia.addAll(mProcessedMedia);
        update();
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    /**
     * Resets counts and the processed list but leaves music title, artist, the raw queue and the
     * removed ids as they were.
     */
    void clean(){
        photoCount = 0;
        videoCount = 0;
        videoDuration = 0;
        mProcessedMedia.clear();
    }

    /**
     * Counts start from zero on each call, so repeated calls never double-count; items that are
     * neither image nor video add nothing.
     */
    void update(){
        photoCount = 0;
        videoCount = 0;
        videoDuration = 0;

        // media type 0 is a photo, 1 is a video
        for (VZMediaDescription mediaDescription: mProcessedMedia) {
            if(mediaDescription.mMediaType == VZMediaDescription.MEDIA_TYPE_IMAGE){
                photoCount++;
            }else if(mediaDescription.mMediaType == VZMediaDescription.MEDIA_TYPE_VIDEO){
                videoCount++;
                videoDuration += mediaDescription.mDuration;
            }
        }
    }

    /**
     * The duration is split as seconds into minutes and seconds: 135 gives 2:15, and seconds are
     * not zero-padded, so 125 prints 2:5.
     */
    public String toString(){
        long minutes = videoDuration/60;
        long seconds = videoDuration - (minutes*60);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ProcessedMedia[\n");
        for (VZMediaDescription mediaDescription: mProcessedMedia) {
            stringBuilder.append(mediaDescription.toString());
            stringBuilder.append("\n");
        }
        stringBuilder.append("]");
        return "VZSlideshowMediaInfo: " + videoCount  + " video (" + minutes + ":" + seconds + ")"
                + " & " + photoCount + "photo ," + stringBuilder.toString() ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoCount);
        dest.writeInt(photoCount);
        dest.writeLong(videoDuration);
        dest.writeString(musicTitle);
        dest.writeString(musicArtist);
        dest.writeList(mProcessedMedia);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VZSlideshowMediaInfo> CREATOR
            = new Parcelable.Creator<VZSlideshowMediaInfo>() {
        public VZSlideshowMediaInfo createFromParcel(Parcel in) {
            return new VZSlideshowMediaInfo(in);
        }

        public VZSlideshowMediaInfo[] newArray(int size) {
            return new VZSlideshowMediaInfo[size];
        }
    };
}
