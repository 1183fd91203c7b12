/*
 * Base record for a media item, filled through public fields by the description builders. It
 * round-trips through a Parcel as fourteen values; focus point, index, video start time and clip
 * duration are not parcelled and come back as zero. Subclasses override both the writer and the
 * reader with their own layouts, so an object must be read with the CREATOR of the class that
 * wrote it.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.SneakyThrows;

public class VZMediaDescription implements Parcelable,Cloneable {

	private static final String TAG = VZMediaDescription.class.getSimpleName();

	/**
	 * Values stored in mMediaType; VZMediaDescriptorBuilder assigns 0 to photos, 1 to videos and 2
	 * to music.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_AUDIO = 2;

	public int mMediaType;

	public String identifier;        //Identifier; Unique
	public String mLocation; //Original Location;
	public int mWidth;          //Original width
	public int mHeight;         //original height

	public int mPreviewWidth;   //Preview Width
	public int mPreviewHeight;  //Preview Height
	public String mPreviewLocation;   //Preview Location

	public String mIdentifier;      // Audio Identifier; Unique
	public String mTitle;         //Music title
	public String mArtist;          //Music author
	public long mDuration;          //seconds
	public int mIndex;
	public int mMediaId;
	protected float mFocusX;
	protected float mFocusY;
	protected long mVideoStartTime;
	protected long mClipDuration;
	protected boolean mIsFavorite;

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public void setFavorite(boolean mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}

	public void setFocusPoint(float x, float y) {
		mFocusX = x;
		mFocusY = y;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public long getVideoStartTime() {
		return mVideoStartTime;
	}

	public void setVideoStartTime(long startTime) {
		mVideoStartTime = startTime;
	}

	public long getClipDuration() {
		return mClipDuration;
	}

	public void setClipDuration(long duration) {
		this.mClipDuration = duration;
	}

	/**
	 * Shallow copy through Object.clone; SneakyThrows lets CloneNotSupportedException pass
	 * undeclared, and implementing Cloneable keeps Object.clone from throwing it.
	 */
	@SneakyThrows
	@Override
	public VZMediaDescription clone(){
	    return (VZMediaDescription) super.clone();
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeInt(this.mMediaType);
		out.writeString(this.identifier);
		out.writeString(this.mLocation);
		out.writeInt(this.mWidth);
		out.writeInt(this.mHeight);

		out.writeInt(this.mPreviewWidth);
		out.writeInt(this.mPreviewHeight);
		out.writeString(this.mPreviewLocation);

		out.writeString(this.mIdentifier);
		out.writeString(this.mTitle);
		out.writeString(this.mArtist);
		out.writeLong(this.mDuration);
		out.writeInt(this.mMediaId);
		// Favorite travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
		out.writeByte((byte) (mIsFavorite ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VZMediaDescription> CREATOR = new Creator<VZMediaDescription>() {
		@Override
		public VZMediaDescription createFromParcel(Parcel in) {
			return new VZMediaDescription(in);
		}

		@Override
		public VZMediaDescription[] newArray(int i) {
			return new VZMediaDescription[i];
		}
	};

	/**
	 * Focus starts at 0.5 on both axes here, but the Parcel constructor does not call this one, so
	 * an unparceled base object has focus 0, 0.
	 */
	public VZMediaDescription() {
		mFocusX = 0.5f;
		mFocusY = 0.5f;
		mVideoStartTime = 0;
	}

	/**
	 * Must read the same types in the same order as writeToParcel; a mismatch shifts every later
	 * value.
	 */
	public VZMediaDescription(Parcel in) {
		this.mMediaType = in.readInt();
		this.identifier = in.readString();
		this.mLocation = in.readString();
		this.mWidth = in.readInt();
		this.mHeight = in.readInt();

		this.mPreviewWidth = in.readInt();
		this.mPreviewHeight = in.readInt();
		this.mPreviewLocation = in.readString();

		this.mIdentifier = in.readString();
		this.mTitle = in.readString();
		this.mArtist = in.readString();
		this.mDuration = in.readLong();
		this.mMediaId = in.readInt();
		this.mIsFavorite = in.readByte() != 0;
	}

	/**
	 * TAG and the type number are joined with no space, so a video prints as "VZMediaDescription1
	 * : identifier: ...".
	 */
	@Override
	public String toString() {
		return TAG + mMediaType + " : identifier: " + identifier + ", loc: " + mLocation
			+ ", Dim:[" + mWidth + "X" + mHeight+" => "+mPreviewWidth+"X"+ mPreviewHeight+"]"
			+", pre: "+mPreviewLocation + ", Dur: "+ mDuration;
	}
}
