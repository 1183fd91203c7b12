/*
 * Theme description holding an identifier, title, thumbnail URL and video preview URL, which can
 * be passed between Android components as a Parcelable. writeToParcel writes the four strings in a
 * fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The two lists must stay in step, or values land in the wrong fields.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

public class VZTheme implements Parcelable {
    private String mIdentifier;
    private String mTitle;
    private String mThumbnailURL;
    private String mVideoPreviewURL;

    /**
     * Required by the Parcelable contract; the platform finds it by name to rebuild single themes
     * and arrays of themes.
     */
    public static final Creator<VZTheme> CREATOR = new Creator<VZTheme>() {
        @Override
        public VZTheme createFromParcel(Parcel in) {
            return new VZTheme(in);
        }

        @Override
        public VZTheme[] newArray(int size) {
            return new VZTheme[size];
        }
    };

    public VZTheme() {

    }

    /**
     * Read order must match writeToParcel exactly: identifier, title, thumbnail URL, preview URL.
     */
    private VZTheme(Parcel in) {
        mIdentifier = in.readString();
        mTitle = in.readString();
        mThumbnailURL = in.readString();
        mVideoPreviewURL = in.readString();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnailURL() {
        return mThumbnailURL;
    }

    public String getVideoPreviewURL() {
        return mVideoPreviewURL;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumbnailURL(String thumbnailURL) {
        mThumbnailURL = thumbnailURL;
    }

    public void setVideoPreviewURL(String videoPreviewURL) {
        mVideoPreviewURL = videoPreviewURL;
    }

    @Override
    public String toString() {
        return "VZTheme: " + this.mIdentifier + ", " + this.mTitle + ", " +this.mThumbnailURL + ", " + this.mVideoPreviewURL ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
  		dest.writeString(mIdentifier);
        dest.writeString(mTitle);
        dest.writeString(mThumbnailURL);
        dest.writeString(mVideoPreviewURL);
    }
}
