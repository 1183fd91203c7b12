/*
 * Music description whose parcel form carries six values: identifier, mIdentifier, title,
 * location, artist and duration in seconds. Fields outside that set, including mMediaType, come
 * back at their defaults after unparceling, so mMediaType reads as 0.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

public class VZLibraryMusicDescription extends VZMediaDescription implements Parcelable {

	private static final String TAG = "VZLibraryMusicDescription";

	protected VZLibraryMusicDescription() {
		super();
	}

	public static final Parcelable.Creator<VZLibraryMusicDescription> CREATOR = new Creator<VZLibraryMusicDescription>() {

		@Override
		public VZLibraryMusicDescription createFromParcel(Parcel source) {
			return new VZLibraryMusicDescription(source);
		}

		@Override
		public VZLibraryMusicDescription[] newArray(int size) {
			return new VZLibraryMusicDescription[size];
		}

	};

	/**
	 * Reads in exactly the order writeToParcel writes; a change to one side must be mirrored in
	 * the other.
	 */
	protected VZLibraryMusicDescription(Parcel in) {
		this.identifier = in.readString();
		this.mIdentifier = in.readString();

		this.mTitle = in.readString();
		this.mLocation = in.readString();
		this.mArtist = in.readString();
		this.mDuration = in.readLong();
	}

	/**
	 * Returns mIdentifier, which the music builder sets to the file location, not the inherited
	 * identifier field.
	 */
	public String getIdentifier() {
		return mIdentifier;
	}

	@Override
	public String toString() {
		return "VZLibraryMusicDescription: Title = " + mTitle + ", Location = " + mLocation + ", Duration = " + mDuration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(mIdentifier);
		dest.writeString(mTitle);
		dest.writeString(mLocation);
		dest.writeString(mArtist);
		dest.writeLong(mDuration);
	}
}
