/*
 * A parcelable video description: the Parcel constructor and writeToParcel move twelve inherited
 * fields in one fixed order, and CREATOR lets Android rebuild instances from a Parcel.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  This class encapsulates the properties of a video.
 */
class VZVideoDescription extends VZMediaDescription implements Parcelable{
    private static final String TAG = VZVideoDescription.class.getSimpleName();

    /**
     * Initialize VZVideoDescription object.
     */
    VZVideoDescription() { }

    /**
     * Reads must mirror writeToParcel type for type and in the same order; one swapped int and
     * long would misread every field after it.
     */
    protected VZVideoDescription(Parcel in) {
        identifier = in.readString();
        mLocation = in.readString();
        mDuration = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPreviewWidth = in.readInt();
        mPreviewHeight = in.readInt();
        mPreviewLocation = in.readString();
        mMediaId = in.readInt();
        mVideoStartTime = in.readLong();
        mClipDuration = in.readLong();
        // The favorite flag travels as a byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        mIsFavorite = in.readByte() != 0;
    }

    /**
     * Display details of VZVideoDescription object.
     */
    public String toString() {
        return "VZVideoDescription : " +
                " Location = " + mLocation +
                ", duration = " + mDuration +
                ", VideoSize = " + mWidth + " X " + mHeight +
                ", ThumbSize = " + mPreviewWidth + " X " + mPreviewHeight +
                ", ThumbPath = " + mPreviewLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(mLocation);
        dest.writeLong(mDuration);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPreviewWidth);
        dest.writeInt(mPreviewHeight);
        dest.writeString(mPreviewLocation);
        dest.writeInt(mMediaId);
        dest.writeLong(mVideoStartTime);
        dest.writeLong(mClipDuration);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this static CREATOR to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<VZVideoDescription> CREATOR = new Creator<VZVideoDescription>() {
        @Override
        public VZVideoDescription createFromParcel(Parcel in) {
            return new VZVideoDescription(in);
        }

        @Override
        public VZVideoDescription[] newArray(int size) {
            return new VZVideoDescription[size];
        }
    };
}
