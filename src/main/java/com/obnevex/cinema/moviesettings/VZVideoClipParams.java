/*
 * Holds three clip duration limits (minimum, medium and maximum) as longs that start at zero, and
 * can be passed as a Parcelable. setDuration replaces all three at once. The Parcel constructor
 * reads them in the same order that writeToParcel writes them.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

public class VZVideoClipParams implements Parcelable {
    private long mMinimumDuration = 0;
    private long mMediumDuration = 0;
    private long mMaximumDuration = 0;



    public VZVideoClipParams() {
    }

    /**
     * Stores the values as given: no ordering between minimum, medium and maximum is checked, and
     * no unit is applied.
     */
    public void setDuration(long mimimumDuration,long mediumDuration, long maximumDuration) {
        mMinimumDuration = mimimumDuration;
        mMediumDuration  = mediumDuration;
        mMaximumDuration = maximumDuration;
    }


    public long getMinimumDuration() {
        return mMinimumDuration;
    }

    public long getMediumDuration() {
        return mMediumDuration;
    }

    public long getMaximumDuration() {
        return mMaximumDuration;
    }


    public static final Creator<VZVideoClipParams> CREATOR = new Creator<VZVideoClipParams>() {
        @Override
        public VZVideoClipParams createFromParcel(Parcel in) {
            return new VZVideoClipParams(in);
        }

        @Override
        public VZVideoClipParams[] newArray(int size) {
            return new VZVideoClipParams[size];
        }
    };

    /**
     * Reads the three longs in write order: minimum, medium, maximum.
     */
    protected VZVideoClipParams(Parcel in) {
        mMinimumDuration = in.readLong();
        mMediumDuration = in.readLong();
        mMaximumDuration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMinimumDuration);
        dest.writeLong(mMediumDuration);
        dest.writeLong(mMaximumDuration);
    }
}
