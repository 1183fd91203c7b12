/*
 * Turns queued media files into description objects on a worker thread that the private
 * constructor starts at once. The worker polls MediaItems one at a time, skips files that no
 * longer exist, runs the photo, video or music builder and appends the result to the shared
 * VZSlideshowMediaInfo. finish or getMediaDescription make it drain the queue and stop, then drop
 * descriptions recorded as removed and call update; forceStop ends it without that step.
 * SYNC_OBJECT coordinates the queue and flags, and mIsIdle tells notifiers whether the worker is
 * waiting.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.content.Context;
import android.graphics.Rect;

import com.obnevex.cinema.imaging.ImageBlur;
import com.obnevex.cinema.moviesettings.VZThemeMusic;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public class VZMediaDescriptorBuilder implements Runnable {

	/**
	 * Poll timeout for the queue; an empty poll makes the worker sleep 2 ms and retry unless
	 * finished.
	 */
	private static final int POLL_BUFFER_TIMEOUT = 30; // milisecond
	public static final String INTRO_IMAGE_FILE = "intro.jpg";
	public static final String OUTRO_IMAGE_FILE = "outro.jpg";

	public static final float  INTRO_BLUR_RADIUS = 16f;

	/**
	 * Queue entry: source is the file path the worker checks and parses; mediaId is copied onto
	 * photo and video descriptions.
	 */
	public static class MediaItem {
		int id;
		String source;
		MediaType mediaType;
		int mediaId;
	}

	public enum MediaType {
		MUSIC,
		PHOTO,
		VIDEO
	}

	private final static String TAG = VZMediaDescriptorBuilder.class.getSimpleName();
	private final static boolean VERBOSE = false;
	private final static String NO_MEDIA_FILE = ".nomedia";

	private Thread mMediaBuilderThread;

	/**
	 * Set by finish, forceStop and getMediaDescription; the worker then exits once the queue is
	 * empty.
	 */
	private volatile boolean mFinished;
	/**
	 * Set only by forceStop; the worker exits after the current item and skips the removal and
	 * update step.
	 */
	private volatile boolean mStopFlag ;

	/**
	 * Becomes true just before the worker first waits and is not reset until run starts again, so
	 * afterwards every add or finish notifies.
	 */
	private volatile boolean mIsIdle;
	private VZThumbnailProperty mThumbnailProperty = new VZThumbnailProperty();
	/**
	 * Shared by all instances; createMediaItem hands out 0, 1, 2 and so on in call order.
	 */
	private static int sMediaId;

	private final Object SYNC_OBJECT = new Object();
	private VZSlideshowMediaInfo mMediaInfo = new VZSlideshowMediaInfo();

	/**
	 * Returns a new VZMediaDescriptorBuilder instance.
	 * @return the instance
	 */
	public static VZMediaDescriptorBuilder getInstance() {
		return new VZMediaDescriptorBuilder();
	}

	/**
	 * Returns a new MediaItem instance.
	 * @return the instance
	 */
	public static MediaItem createMediaItem(String source, MediaType mediaType, int mediaId) {
		MediaItem mediaItem = new MediaItem();
		mediaItem.id = sMediaId++;
		mediaItem.source = source;
		mediaItem.mediaType = mediaType;
		mediaItem.mediaId = mediaId;
		return mediaItem;
	}


	private VZMediaDescriptorBuilder() {
		// The worker starts before any thumbnail directory is set; its loop re-reads
		// THUMBNAIL_DIRECTORY each pass, so a later setThumbnailDirectory still applies.
		start();
	}


	/**
	 * mkdir creates only the last path component, so the parent must exist. getWrapperImage
	 * appends file names directly to this path, so it needs a trailing separator.
	 */
	public void setThumbnailDirectory(String path) {

		mThumbnailProperty.THUMBNAIL_DIRECTORY = path;
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		File noMedia = new File(file.getAbsolutePath(),NO_MEDIA_FILE);
		if(!noMedia.exists()){
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}




	/**
	 * Re-creates the directory and .nomedia marker if deleted; new File throws
	 * NullPointerException when no directory has been set.
	 */
	public String getThumbnailDirectory() {
		File file = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY);
		if(!file.exists()){
			file.mkdir();
		}
		File noMedia = new File(file.getAbsolutePath(),NO_MEDIA_FILE);
		if(!noMedia.exists()){
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mThumbnailProperty.THUMBNAIL_DIRECTORY;
	}

	/**
	 * Allowed only while no worker thread is recorded. getMediaDescription and forceStop clear it
	 * after join, so restarting requires one of them first. Any queued items are dropped.
	 */
	public void start() {
		if(mMediaBuilderThread != null){
			throw new IllegalStateException("thread is still running");
		}
		mFinished = false;
		mStopFlag = false;
		mMediaInfo.mRawMedia.clear();
		mMediaBuilderThread = new Thread(this);
		mMediaBuilderThread.start();
	}

	public void addMediaItem(MediaItem mediaItem) {
		synchronized (SYNC_OBJECT) {
			mMediaInfo.mRawMedia.add(mediaItem);
			// The worker tests the queue under this same lock before waiting, so skipping notify
			// while it is busy loses no item.
			if (mIsIdle) {
				SYNC_OBJECT.notify();
			}
		}
	}

	/**
	 * A still-queued item is just dequeued; otherwise its source is recorded so the worker deletes
	 * the matching description after draining. Matching uses object identity.
	 */
	public void removeMediaItem(MediaItem mediaItem) {
		synchronized (SYNC_OBJECT) {
			if (mMediaInfo.mRawMedia.contains(mediaItem)) {
				mMediaInfo.mRawMedia.remove(mediaItem);
			} else {
				mMediaInfo.mRemovedItemsId.add(mediaItem.source);
			}
		}
	}

	public void removeMediaItem(String location) {
		synchronized (SYNC_OBJECT) {
			MediaItem toDeleted = null;
			// Case-insensitive scan; if several queued items share the location only the last is
			// removed, and processed descriptions are untouched.
			for (MediaItem mediaItem : mMediaInfo.mRawMedia) {
				if (location.equalsIgnoreCase(mediaItem.source)) toDeleted = mediaItem;
			}
			if (toDeleted != null) mMediaInfo.mRawMedia.remove(toDeleted);
		}
	}

	public void removeMediaItemByPath(String path) {
		synchronized (SYNC_OBJECT) {
			// Recorded paths apply at the end of run: each removes the first processed description
			// whose identifier equals it exactly.
			mMediaInfo.mRemovedItemsId.add(path);
		}
	}


	/**
	 * Runs on the caller's thread, bypassing the queue; it overwrites the slideshow's music title
	 * and artist, but the result is not added to the processed list.
	 */
	public VZLibraryMusicDescription parseMusic(final MediaItem mediaItem) {
		VZMusicDescriptionBuilder musicDescriptionBuilder = new VZMusicDescriptionBuilder(mThumbnailProperty, null);
		musicDescriptionBuilder.setMediaLocation(mediaItem.source);
		final VZLibraryMusicDescription musicDescription = musicDescriptionBuilder.getLibraryMusicDescription();
		mMediaInfo.musicTitle = musicDescription.mTitle;
		mMediaInfo.musicArtist = musicDescription.mArtist;
		musicDescription.identifier = mediaItem.source;
		musicDescription.mMediaType = VZMediaDescription.MEDIA_TYPE_AUDIO;

		return musicDescription;
	}

	public void parseMusic(VZThemeMusic themeMusic){
		mMediaInfo.musicTitle = themeMusic.getTitle();
		mMediaInfo.musicArtist = themeMusic.getAuthor();
	}

	/**
	 * Finish processing the media.
	 */
	public void finish() {
		synchronized (SYNC_OBJECT) {
			// Does not wait: queued items are still processed before the worker stops and runs the
			// removal and update step.
			mFinished = true;
			if (mIsIdle) {
				SYNC_OBJECT.notify();
			}
		}
	}

	public void forceStop() {
		synchronized (SYNC_OBJECT) {
			mFinished = true;
			// The worker breaks out after at most its current item, keeping descriptions it
			// already added.
			mStopFlag = true;
			if (mIsIdle) {
				SYNC_OBJECT.notify();
			}
		}
		// Waits for the worker to end and clears it, so that start can run again.
		getMediaDescription();
	}

	public void clean() {
		try {
			// With no directory set this returns before clearing anything; otherwise plain files
			// except .nomedia are deleted and subdirectories stay.
			if (mThumbnailProperty.THUMBNAIL_DIRECTORY == null) return;
			File parent = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY);
			File fileList[] = parent.listFiles();
			if (fileList != null) {
				for (File file : fileList) {
					if (file.isFile()&&!file.getName().equalsIgnoreCase(NO_MEDIA_FILE)) file.delete();
				}
			}
		}catch(NullPointerException e){}
		mMediaInfo.mRawMedia.clear();
		mMediaInfo.mRemovedItemsId.clear();
		mMediaInfo.clean();
	}

	public VZSlideshowMediaInfo getMediaInfo() {
		return mMediaInfo;
	}

	public void setMediaInfo(final VZSlideshowMediaInfo slideshowMedia){
		mMediaInfo = slideshowMedia;
	}

	public VZSlideshowMediaInfo getMediaDescription() {
			// Signals finish, then blocks until the worker ends and forgets it so start can run
			// again. With no worker recorded, join throws NullPointerException and the current
			// info is returned; an interrupted join returns null and leaves the thread recorded.
			synchronized (SYNC_OBJECT) {
				mFinished = true;
				if (mIsIdle) {
					SYNC_OBJECT.notify();
				}
			}
			try {
				mMediaBuilderThread.join();
				mMediaBuilderThread = null;
				return mMediaInfo;
			} catch (NullPointerException e) {
				return mMediaInfo;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return null;
	}

	public VZPhotoDescription getWrapperImage(Context context, String source, String imageName) {
		String croppedFile = null;
		try {
			// The target is directory plus imageName by plain concatenation; any failure leaves
			// croppedFile null, which is still passed to the photo builder.
			croppedFile = ImageBlur.blurToFile(context, source, mThumbnailProperty.THUMBNAIL_DIRECTORY + imageName, INTRO_BLUR_RADIUS);
		} catch (Exception e) {

		}
		return VZPhotoDescriptionBuilder.getVZPhotoDescription(croppedFile);
	}

	@Override
	public void run() {

		int DEST_MAX_WIDTH = 1280;
		int DEST_MAX_HEIGHT = 1280;

		mIsIdle = false;
		final Rect previewFrame = new Rect(0, 0, DEST_MAX_WIDTH, DEST_MAX_HEIGHT);
		VZVideoDescriptionBuilder videoProcessor = new VZVideoDescriptionBuilder(mThumbnailProperty, previewFrame, null);
		VZPhotoDescriptionBuilder imageProcessor = new VZPhotoDescriptionBuilder(mThumbnailProperty, previewFrame, null);
		VZMusicDescriptionBuilder musicProcessor = new VZMusicDescriptionBuilder(mThumbnailProperty, null);

		if(mThumbnailProperty.THUMBNAIL_DIRECTORY!=null) {
			File file = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY, NO_MEDIA_FILE);
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		do {
			try {

				// Re-creates the directory, with parents, on every pass in case it was removed or
				// set after the worker began.
				if ((mThumbnailProperty.THUMBNAIL_DIRECTORY != null) && !(new File(mThumbnailProperty.THUMBNAIL_DIRECTORY).exists())) {
					new File(mThumbnailProperty.THUMBNAIL_DIRECTORY).mkdirs();
				}
			}catch (NullPointerException e){
				e.printStackTrace();
			}

			synchronized (SYNC_OBJECT) {
				// Empty queue: exit if finished, else wait. After waking, exit only if finished
				// and still empty; a wake with neither falls through to a poll that returns null
				// after the timeout.
				if (mMediaInfo.mRawMedia.size() < 1) {
					if (mFinished) {
						break;
					}
					mIsIdle = true;
					try {
						SYNC_OBJECT.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (mFinished && mMediaInfo.mRawMedia.size() < 1) {
						break;
					}
				}
			}

			MediaItem mediaItem = null;
			try {
				synchronized (SYNC_OBJECT){
					mediaItem = mMediaInfo.mRawMedia.poll(POLL_BUFFER_TIMEOUT, TimeUnit.MILLISECONDS);
				}


				if (mediaItem == null) {
					if (mFinished) {
						break;
					}
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
					continue;
				}
			} catch (InterruptedException | NoSuchElementException e) {
				if (mFinished) {
					break;
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				continue;
			}

			if(mStopFlag){
				break;
			}


			try {
				try {
					if (!(new File(mediaItem.source).exists()) ) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}


				// A null mediaType makes the switch throw NullPointerException, caught below, so
				// that item is dropped. Music descriptions do not receive mMediaId.
				switch (mediaItem.mediaType) {
					case VIDEO:
						VZVideoDescription videoDescription; {
							videoProcessor.setMediaLocation(mediaItem.source);
							videoDescription = videoProcessor.getVZVideoDescription();
							videoDescription.identifier = mediaItem.source;
							videoDescription.mMediaType = VZMediaDescription.MEDIA_TYPE_VIDEO;
							videoDescription.mMediaId = mediaItem.mediaId;
							mMediaInfo.mProcessedMedia.add(videoDescription);
						}
						break;
					case PHOTO:
						VZPhotoDescription photoDescription; {
							imageProcessor.setMediaLocation(mediaItem.source);
							photoDescription = imageProcessor.getVZPhotoDescription();
							photoDescription.identifier = mediaItem.source;
							photoDescription.mMediaType = VZMediaDescription.MEDIA_TYPE_IMAGE;
							photoDescription.mMediaId = mediaItem.mediaId;
							mMediaInfo.mProcessedMedia.add(photoDescription);
						}
						break;
					case MUSIC:

						VZLibraryMusicDescription libraryMusicDescription; {
							musicProcessor.setMediaLocation(mediaItem.source);
							libraryMusicDescription = musicProcessor.getLibraryMusicDescription();
							libraryMusicDescription.identifier = mediaItem.source;
							libraryMusicDescription.mMediaType = VZMediaDescription.MEDIA_TYPE_AUDIO;
							mMediaInfo.mProcessedMedia.add(libraryMusicDescription);
						}
						break;

				}
			}catch (NullPointerException e){
				e.printStackTrace();
			}

			if(mStopFlag){
				break;
			}

		} while (true);

		// A forced stop leaves the removal list and queue as they are; only a normal finish
		// reaches the steps below.
		if(mStopFlag){
			return;
		}


		if(mThumbnailProperty.THUMBNAIL_DIRECTORY!=null) {
			File file = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY, NO_MEDIA_FILE);
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if(mStopFlag){
			return;
		}
		//-------------------Forming data--------------------------//
		for (String identifier : mMediaInfo.mRemovedItemsId) {
			// Each recorded identifier removes at most the first match: for removed /a.jpg and
			// processed [/a.jpg, /b.jpg, /a.jpg], only index 0 goes. The break also keeps the loop
			// from skipping the element shifted into the freed slot.
			for (int index = 0; index < mMediaInfo.mProcessedMedia.size(); ++index) {
				VZMediaDescription mediaDescription = mMediaInfo.mProcessedMedia.get(index);
				if (mediaDescription.identifier.equals(identifier)) {
					mMediaInfo.mProcessedMedia.remove(index);
					break;
				}
			}
		}

		mMediaInfo.mRawMedia.clear();
		mMediaInfo.update();
		mMediaInfo.mRemovedItemsId.clear();
	}

	public void updateVideoThumbs() {
		try {
			final Rect previewFrame = new Rect(0, 0, 1280, 1280);
			VZVideoDescriptionBuilder videoDescriptionBuilder = new VZVideoDescriptionBuilder(mThumbnailProperty, previewFrame, null);
			// Runs on the caller's thread and rebuilds each processed video from mLocation; a
			// failing item is skipped, and any other failure aborts silently before update.
			for (VZMediaDescription mediaDescription : mMediaInfo.getProcessedMedia()) {
				if (mediaDescription.mMediaType == VZMediaDescription.MEDIA_TYPE_VIDEO) {
					try {
						videoDescriptionBuilder.setMediaLocation(mediaDescription.mLocation);
						videoDescriptionBuilder.updateVideoDescription((VZVideoDescription) mediaDescription);
					} catch (Exception e) {
					}
				}
			}
			mMediaInfo.update();
		} catch (Exception e) {
		}
	}
}
