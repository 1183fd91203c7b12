/*
 * Runs one HTTP text fetch per request on a new thread and hands the body to the callback on that
 * background thread, not the caller's. Any exception from the fetch or from the callback is
 * swallowed, so on failure the callback is never invoked.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.ads;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.YouTubeExplorer.HttpUtils;

public class AsyncFetcher {

	private static class FetchTask extends Thread {

		private ResponseCallback callback;
		private String url;

		private FetchTask(String url, ResponseCallback callback) {
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				String response = HttpUtils.fetchRawText(url);
				callback.onResponse(response);
			} catch (Exception ignore) {
			}

			// Drops the callback reference after its single use so the finished thread no longer
			// holds it.
			this.callback = null;
		}
	}

	public interface ResponseCallback {
		void onResponse(String result);
	}


	public void fetch(String url, ResponseCallback callback) {
		new FetchTask(url, callback).start();
	}
}
