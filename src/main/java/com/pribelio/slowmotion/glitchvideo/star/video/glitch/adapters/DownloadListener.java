/*
 * Callbacks for starting a download with a recorder, and for cancelling or checking the download
 * at an integer list position.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;

public interface DownloadListener {
	void onStartDownload(Recorder recorder, int position);
	void cancelDownload(int position);
	boolean isDownloading(int position);
	boolean isActiveDownload(int position);
}
