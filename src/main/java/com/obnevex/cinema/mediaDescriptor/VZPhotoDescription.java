/*
 * Photo description with its own eleven-value parcel layout that, unlike the base, carries the
 * focus point but drops media type, title, artist and duration. mMediaType reads back as 0, which
 * equals MEDIA_TYPE_IMAGE.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

public class VZPhotoDescription extends VZMediaDescription implements Parcelable {

	private static final String TAG = VZPhotoDescription.class.getSimpleName();

	protected VZPhotoDescription() {
		super();
	}

	public static final Parcelable.Creator<VZPhotoDescription> CREATOR = new Creator<VZPhotoDescription>() {

		@Override
		public VZPhotoDescription createFromParcel(Parcel source) {
			return new VZPhotoDescription(source);
		}

		@Override
		public VZPhotoDescription[] newArray(int size) {
			return new VZPhotoDescription[size];
		}

	};

	/**
	 * Runs after the inherited no-argument constructor, so the focus values read here replace its
	 * 0.5 defaults; the order must match writeToParcel exactly.
	 */
	protected VZPhotoDescription(Parcel in) {
		this.identifier = in.readString();
		this.mLocation = in.readString();
		this.mWidth = in.readInt();
		this.mHeight = in.readInt();

		this.mPreviewWidth = in.readInt();
		this.mPreviewHeight = in.readInt();
		this.mPreviewLocation = in.readString();
		this.mMediaId = in.readInt();
		this.mFocusX = in.readFloat();
		this.mFocusY = in.readFloat();
		this.mIsFavorite = in.readByte() != 0;
	}

	@Override
	public String toString() {
		return "VZPhotoDescription : " + identifier
				+ " Location = " + mLocation + "ImageSize = " + mWidth + " X " + mHeight
				+ ", ThumbSize = " + mPreviewWidth + " X " + mPreviewHeight
				+ ", ThumbPath = " + mPreviewLocation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(mLocation);
		dest.writeInt(mWidth);
		dest.writeInt(mHeight);

		dest.writeInt(mPreviewWidth);
		dest.writeInt(mPreviewHeight);
		dest.writeString(mPreviewLocation);
		dest.writeInt(mMediaId);
		// Focus is written between mMediaId and the favorite byte, the same slot the reader uses.
		dest.writeFloat(mFocusX);
		dest.writeFloat(mFocusY);
		dest.writeByte((byte) (mIsFavorite ? 1 : 0));
	}
}
