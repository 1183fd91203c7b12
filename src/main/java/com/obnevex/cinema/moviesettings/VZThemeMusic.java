/*
 * Music track description for a theme: remote and on-device locations, preview location, a paid
 * flag with a store identifier, duration, download flag, thumbnail and author. It travels between
 * Android components as a Parcelable. writeToParcel writes eleven values in a fixed sequence, and
 * the private constructor reached through CREATOR reads them back in the same sequence. Any field
 * that is added, removed or reordered must change both methods together, since a Parcel carries no
 * field names.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

public class VZThemeMusic implements Parcelable {
    private String mIdentifier;
    private String mTitle;
    private String mRemoteMusicUrl;
    /**
     * Paired with mPlayStoreIdentifier; nothing in this class keeps the two consistent.
     */
    private boolean mPaid;
    private String mPlayStoreIdentifier;
    private double mDuration;
    private String mLocationInDevice;
    private String mPreviewLocation;
    private boolean isDownloaded;
    private String mThumbnailUrl;
    private String mAuthor;

    /**
     * Required by the Parcelable contract; rebuilds single tracks and arrays of tracks.
     */
    public static final Creator<VZThemeMusic> CREATOR = new Creator<VZThemeMusic>() {
        @Override
        public VZThemeMusic createFromParcel(Parcel in) {
            return new VZThemeMusic(in);
        }

        @Override
        public VZThemeMusic[] newArray(int size) {
            return new VZThemeMusic[size];
        }
    };

    public VZThemeMusic() {

    }

    /**
     * Reads in the exact order writeToParcel writes; a mismatch shifts every later value into the
     * wrong field or type.
     */
    private VZThemeMusic(Parcel in) {
        mIdentifier = in.readString();
        mTitle = in.readString();
        mRemoteMusicUrl = in.readString();
        // Booleans travel as one byte each: any nonzero byte reads as true, so 1 becomes true and
        // 0 becomes false.
        mPaid = in.readByte() != 0;
        mPlayStoreIdentifier = in.readString();
        mDuration = in.readDouble();
        mLocationInDevice = in.readString();
        mPreviewLocation = in.readString();
        isDownloaded = in.readByte() != 0;
        mThumbnailUrl = in.readString();
        mAuthor = in.readString();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getRemoteMusicUrl() {
        return mRemoteMusicUrl;
    }

    public void setRemoteMusicUrl(String remoteMusicUrl) {
        mRemoteMusicUrl = remoteMusicUrl;
    }

    public boolean isPaid() {
        return mPaid;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public String getPlayStoreIdentifier() {
        return mPlayStoreIdentifier;
    }

    public void setPlayStoreIdentifier(String playStoreIdentifier) {
        mPlayStoreIdentifier = playStoreIdentifier;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        mDuration = duration;
    }

    public String getLocationInDevice() {
        return mLocationInDevice;
    }

    public void setLocationInDevice(String locationInDevice) {
        mLocationInDevice = locationInDevice;
    }

    public String getPreviewLocation() {
        return mPreviewLocation;
    }

    public void setPreviewLocation(String previewLocation) {
        mPreviewLocation = previewLocation;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentifier);
        dest.writeString(mTitle);
        dest.writeString(mRemoteMusicUrl);
        // Each flag is encoded as byte 1 for true and 0 for false, which the constructor decodes
        // with a nonzero test.
        dest.writeByte((byte) (mPaid ? 1 : 0));
        dest.writeString(mPlayStoreIdentifier);
        // Written as an 8-byte double between the store identifier and the device location,
        // matching where readDouble sits in the constructor.
        dest.writeDouble(mDuration);
        dest.writeString(mLocationInDevice);
        dest.writeString(mPreviewLocation);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeString(mThumbnailUrl);
        dest.writeString(mAuthor);
    }

    /**
     * Diagnostic text that lists the fields through the thumbnail URL but leaves out the download
     * flag and the author.
     */
    @Override
    public String toString() {
        return "VZThemeMusic: " + this.mIdentifier +", "+this.mTitle +", "+this.mRemoteMusicUrl
        +", "+this.mPaid +", "+this.mPlayStoreIdentifier +", "+this.mDuration +", "+this.mLocationInDevice+", "+this.mPreviewLocation +", "+this.mThumbnailUrl;
    }
}
