/*
 * Reads a video file's width, height and rotation with MediaMetadataRetriever into a three-int
 * array. Width and height are swapped for 90 and 270 degree rotations, so a stored 1920x1080 at 90
 * comes back as {1080, 1920, 90}. getVideoParams maps a null result to {0, 0, 0}, so its callers
 * always get an array.
 */
package com.obnevex.cinema.video;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VZVideoParamsRetriever {
	private static final String TAG = "VZVideoParamsRetriever";
	private static final boolean VERBOSE = false;

	/**
	 * Returns null when setDataSource rejects the file or when a key is missing or not a number,
	 * since parseInt throws NumberFormatException on null. An IOException returns whatever was
	 * filled in so far.
	 */
	private static int[] getMetadataParams(String filename) {
		int[] videoParams = new int[3];
		try {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			
			new File(filename).exists();

			FileInputStream in = new FileInputStream(new File(filename));
			
			try {
				metaRetriever.setDataSource(in.getFD());
			} catch (IllegalArgumentException ex) {
				metaRetriever.release();
				throw ex;
			} finally {
				in.close();
			}
	
			try {
				videoParams[0] = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				videoParams[1] = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				videoParams[2] = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				
				// Swap width and height for portrait rotations
				if(videoParams[2]==90 || videoParams[2]==270){
					int temp = videoParams[0];
					videoParams[0] = videoParams[1];
					videoParams[1] = temp;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				metaRetriever.release();
				return null;
			}
			
			metaRetriever.release();
	    } catch (IllegalArgumentException ex) {
			ex.printStackTrace();
	    	return null;
	    } catch (IOException exc) {
	    	exc.printStackTrace();
	    }
	    return videoParams;
	}

	public static int[] getVideoParams(String filename) {
		int[] videoParams = getMetadataParams(filename);
		if(videoParams == null)
			videoParams = new int[3];	
		return videoParams;
	}
}
