/*
 * Copies bundled audio, theme and image resources into fixed subfolders of a base directory, and
 * builds paths into those folders. getInstance creates a single instance, and the path from its
 * first call becomes the shared static basePath. extractAssets then walks four groups; each
 * creates its folder and passes name-to-resource-id pairs to the mp3 or png copier. Files already
 * on disk are skipped, so repeated extraction only fills gaps. The static path helpers go through
 * getBasePath, which falls back to the app's files folder when no instance has set a path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.util.Log;
import android.util.Pair;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AssetExtractor {
	private static AssetExtractor instance = null;
	/**
	 * The app's files folder until the first getInstance call replaces it through the constructor.
	 */
	private static String basePath;

	private static final String TAG = "AssetExtractor";

	/**
	 * Each folder constant starts with the separator and ends with a slash, so basePath + folder +
	 * file name forms a full path with no extra joining.
	 */
	public static final String audioClipsDir = File.separator + "AudioClips/";
	public static final String viztunesDir = File.separator + "Viztunes/";
	public static final String themesDir = File.separator + "Themes/";
	public static final String imagesDir = File.separator + "images/";

	private AssetExtractor(String path) {
		basePath = path;
	}

	/**
	 * Only the first call uses its argument. Later calls return the same instance and leave
	 * basePath unchanged, whatever path they pass.
	 */
	public static AssetExtractor getInstance(String path) {
		if (instance == null) {
			instance = new AssetExtractor(path);
		}
		return instance;
	}

	public static String getBasePath() {
		if (basePath == null)
			basePath = AADazzleApplication.getAppContext().getFilesDir().getAbsolutePath();
		return basePath;
	}

	/**
	 * Reads the static basePath field directly rather than through getBasePath, so it depends on
	 * the constructor having set it. The method is synchronized on the instance, so two callers
	 * don't copy the same group at once.
	 */
	public synchronized void extractAssets() {
		extractAudioClips(basePath);
		extractVizTunes(basePath);
		extractThemes(basePath);
		extractImageFiles(basePath);
	}

	private void extractAudioClips(String basePath) {
		File directory = new File(basePath + audioClipsDir);

		if (!directory.exists())
			directory.mkdir();

		ArrayList<Pair<String, Integer>> tracks = new ArrayList<Pair<String, Integer>>();
		tracks.add(new Pair<String, Integer>("applause", R.raw.applause));
		tracks.add(new Pair<String, Integer>("boing", R.raw.boing));
		tracks.add(new Pair<String, Integer>("laugh", R.raw.laugh));
		tracks.add(new Pair<String, Integer>("twang", R.raw.twang));
		Log.d(TAG, "extractAudioClips: "+tracks.size());

		extractMp3Files(directory, tracks);
	}

	private void extractImageFiles(String basePath) {
		File directory = new File(basePath + imagesDir);

		if (!directory.exists())
			directory.mkdir();

		ArrayList<Pair<String, Integer>> tracks = new ArrayList<>();
		tracks.add(new Pair<>("default_outro", R.drawable.default_outro));

		Log.d(TAG, "extractImageFiles: "+tracks.size());

		extractPngFiles(directory, tracks);
	}

	public static String getVizTunePath(String trackName) {
		// Lower-cases the name to match the extracted file names. For example, "BigTimes" gives
		// basePath + "/Viztunes/bigtimes.mp3".
		return getBasePath() + viztunesDir + trackName.toLowerCase() + ".mp3";
	}

	public static String getVizTunesDir() {
		return getBasePath() + viztunesDir;
	}

	private void extractMp3Files(File directory, ArrayList<Pair<String, Integer>> trackList) {
		for (Pair<String, Integer> info : trackList) {
			try {
				File file = new File(directory, info.first + ".mp3");
				// An existing file is kept even if the bundled resource has changed. To update
				// one, the old file must be removed first.
				if (file.exists())
					continue;

				GlitchStarUtils.copyRawResource(file, info.second);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	private void extractPngFiles(File directory, ArrayList<Pair<String, Integer>> trackList) {
		for (Pair<String, Integer> info : trackList) {
			try {
				// Follows the same skip-and-continue rules as extractMp3Files, but adds a .png
				// extension. The ids passed in here are drawable ids.
				File file = new File(directory, info.first + ".png");
				if (file.exists())
					continue;

				GlitchStarUtils.copyRawResource(file, info.second);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	private void extractVizTunes(String basePath) {
		File directory = new File(basePath + viztunesDir);

		if (!directory.exists())
			directory.mkdir();

		ArrayList<Pair<String, Integer>> tracks = new ArrayList<Pair<String, Integer>>();
		tracks.add(new Pair<String, Integer>("dummy", R.raw.dummy_track));
		tracks.add(new Pair<String, Integer>("skate_board_music", R.raw.skate_board_music));
		tracks.add(new Pair<String, Integer>("electronspark", R.raw.electronspark));
		tracks.add(new Pair<String, Integer>("dreaminscapes", R.raw.dreaminscapes));
		tracks.add(new Pair<String, Integer>("birdynumnum", R.raw.birdynumnum));
		tracks.add(new Pair<String, Integer>("theritual", R.raw.theritual));
		tracks.add(new Pair<String, Integer>("truenorth", R.raw.truenorth));
		tracks.add(new Pair<String, Integer>("bigtimes", R.raw.bigtimes));
		tracks.add(new Pair<String, Integer>("itbreathes", R.raw.itbreathes));
		Log.d(TAG, "extractVizTunes: "+tracks.size());
		extractMp3Files(directory, tracks);
	}
	
	/**
	 * Theme entries are written as .mp3 files under the Themes folder. Some file names differ from
	 * their resource names; for example, "sci_fi" is written from R.raw.scifi.
	 */
	private void extractThemes(String basePath){
		File directory = new File(basePath + themesDir);

		if (!directory.exists())
			directory.mkdir();

		ArrayList<Pair<String, Integer>> tracks = new ArrayList<Pair<String, Integer>>();
		tracks.add(new Pair<String, Integer>("chaplin", R.raw.charlie_chaplin_filter));
		tracks.add(new Pair<String, Integer>("sci_fi", R.raw.scifi));
		tracks.add(new Pair<String, Integer>("haunted", R.raw.dazzle_haunted_track));
		tracks.add(new Pair<String, Integer>("eight_mm", R.raw.eight_mm));
		tracks.add(new Pair<String, Integer>("july_4_theme", R.raw.july_4_theme));
		tracks.add(new Pair<String, Integer>("hip_hop", R.raw.hip_hop));

		extractMp3Files(directory, tracks);
	}
}
