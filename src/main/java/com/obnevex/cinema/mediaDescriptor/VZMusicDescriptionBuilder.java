/*
 * Builds a music description from a file's embedded metadata, falling back to the file name for
 * the title and an empty string for the artist.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.io.File;

class VZMusicDescriptionBuilder extends VZMediaDescriptionBuilder{

	private String mMediaLocation;

	VZMusicDescriptionBuilder(VZThumbnailProperty thumbnailProperty, String mediaLocation) {
		super(thumbnailProperty);
		mMediaLocation = mediaLocation;
	}

	@Override
	public void setMediaLocation(String mediaLocation){
		mMediaLocation = mediaLocation;
	}

	VZLibraryMusicDescription getLibraryMusicDescription() {
		VZLibraryMusicDescription musicDescription = new VZLibraryMusicDescription();
		musicDescription.mLocation = mMediaLocation;
		musicDescription.mIdentifier = mMediaLocation;


		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {

			mediaMetadataRetriever.setDataSource(mMediaLocation);
			musicDescription.mTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			musicDescription.mArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// Duration is kept in whole seconds by integer division, e.g. 185432 ms becomes 185. A
			// missing value makes parseLong throw, leaving duration 0 while any title and artist
			// already read are kept.
			musicDescription.mDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The fallback title is the file name up to its first dot: song.mp3 gives song,
		// my.song.mp3 gives my, and a name with no dot is used whole.
		if((musicDescription.mTitle == null) || (musicDescription.mTitle.equals(""))){
			File file = new File(musicDescription.mLocation);
			String name[] = file.getName().split("\\.");
			if(name.length>1){
				musicDescription.mTitle = name[0];
			}else{
				musicDescription.mTitle = file.getName();
			}
		}
		if(musicDescription.mArtist == null) musicDescription.mArtist = "";
		return musicDescription;
	}

	@Override
	public void fitPreviewToRect(Rect rect){}

}
