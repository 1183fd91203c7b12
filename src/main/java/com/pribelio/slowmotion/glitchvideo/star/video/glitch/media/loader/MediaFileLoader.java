/*
 * Collects image and video files from the MediaStore and groups them into folders. loadFiles
 * queries images, videos or both according to mediaType and sorts the result newest first by
 * position; loadFolders groups that list by lowercased parent path and drops folders that no
 * longer exist or are excluded from media scanning. The volatile cancelled flag, set from another
 * thread, stops the row and grouping loops early and leaves partial results. loadOnboardingVideo
 * separately reads one .mp4 from a fixed folder under the app directory.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MediaFileLoader {

    private static final String TAG = MediaFileLoader.class.getSimpleName();

    /**
     * Checked once per row or file; a true value cuts loops short instead of throwing, so callers
     * get a partial list.
     */
    volatile boolean cancelled = false;

    protected GlitchStarUtils.MediaType mediaType;

    HashMap<String, ArrayList<MediaItem>> loadFolders(Context context) {
        /* Group files by their parent folder */
        ArrayList<MediaItem> files = loadFiles("", context);

        // groupByParent returns a LinkedHashMap, so keys keep the newest-first order of the sorted
        // list.
        HashMap<String, ArrayList<MediaItem>> hashMap = groupByParent(files);
        ArrayList<String> keysToRemove = new ArrayList<String>();

        // Keys are collected and removed after the loop, since removing during keySet iteration
        // would throw ConcurrentModificationException.
        for (final String key : hashMap.keySet()) {
            try {
                // Keys are lower-cased, so the folder is checked through its first file's path.
                String parent = new File(hashMap.get(key).get(0).getName()).getParent();
                // A folder is dropped when it is gone from disk or isScannable rejects it; an
                // exception here keeps the folder.
                if (parent != null && (!new File(parent).exists() || !isScannable(parent))) {
                    keysToRemove.add(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (String key : keysToRemove) {
            hashMap.remove(key);
        }

        return hashMap;
    }

    ArrayList<MediaItem> loadFiles(String folderPath, Context context) {
        return queryAllMedia(folderPath, context);
    }

    public void setMediaType(GlitchStarUtils.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public GlitchStarUtils.MediaType getMediaType() {
        return mediaType;
    }

    ArrayList<MediaItem> loadOnboardingVideo() {
        ArrayList<MediaItem> collectedFiles = new ArrayList<MediaItem>();
        // The folder path is fixed: On-boarding inside the directory returned by GlitchStarUtils.
        String onboardingVideoPath = GlitchStarUtils.getGlitchstarDirPath() + File.separator + "On-boarding";
        String videoName = null;
        File folderFile = new File(onboardingVideoPath);
        String[] filesInFolder = folderFile.list();
        MediaItem mediaItem = new MediaItem();
        // Returns null when the folder is missing or empty, and later also when no .mp4 is found
        // or the metadata read fails.
        if (filesInFolder != null && filesInFolder.length != 0) {
            for (String file : filesInFolder) {
                try {
                    // With several .mp4 files the last in list order wins, and File.list
                    // guarantees no order.
                    if (file.endsWith(".mp4")) {
                        videoName = onboardingVideoPath + File.separator + file;
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            return null;
        }
        if (videoName != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoName);
                // A file without a video track leaves the list empty rather than returning null.
                if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    mediaItem.setName(videoName);
                    mediaItem.setType(MediaItem.MediaType.VIDEO);
                    mediaItem.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mediaItem.setIndex(-1);
                    collectedFiles.add(mediaItem);
                }
            } catch (Exception ex) {
                return null;
            } finally {
                try {
                    // Released in finally so the retriever is freed on success and failure alike.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            return null;
        }
        return collectedFiles;
    }

    private ArrayList<MediaItem> queryAllMedia(final String folderPath, Context context) {
        final ArrayList<MediaItem> collectedFiles = new ArrayList<MediaItem>();
        // A null mediaType matches none of the branches and yields an empty list.
        if (getMediaType() == GlitchStarUtils.MediaType.IMAGE) {
            collectedFiles.addAll(queryImages(context));
        }
        if (getMediaType() == GlitchStarUtils.MediaType.VIDEO) {
            collectedFiles.addAll(queryVideos(context));
        }
        if (getMediaType() == GlitchStarUtils.MediaType.ALL) {
            collectedFiles.addAll(queryImages(context));
            collectedFiles.addAll(queryVideos(context));
        }
        Collections.sort(collectedFiles, new Comparator() {
            @Override
            public int compare(Object lhsObj, Object rhsObj) {
                return compareByPosition((MediaItem) lhsObj, (MediaItem) rhsObj);
            }

            public int compareByPosition(MediaItem lhs, MediaItem rhs) {
                // Arguments are swapped, so larger positions, meaning later DATE_ADDED values,
                // come first.
                return Long.compare(rhs.getPosition(), lhs.getPosition());
            }
        });
        return collectedFiles;
    }

    private HashMap<String, ArrayList<MediaItem>> groupByParent(final ArrayList<MediaItem> collectedFiles) {
        final LinkedHashMap<String, ArrayList<MediaItem>> collectedFolders = new LinkedHashMap<String, ArrayList<MediaItem>>();
        for (MediaItem file : collectedFiles) {
            if (cancelled) {
                break;
            }

            // Lowercasing merges paths that differ only in case into one folder.
            String parentPath = new File(file.getName()).getParent().toLowerCase();

            if (parentPath.equalsIgnoreCase("")) {
                continue;
            }

            // The first file of a folder creates its list and later files append, keeping
            // newest-first order inside each folder.
            if (collectedFolders.containsKey(parentPath)) {
                ArrayList<MediaItem> folder = collectedFolders.get(parentPath);
                folder.add(file);
            } else {
                collectedFolders.put(parentPath, new ArrayList<MediaItem>(Arrays.asList(file)));
            }
        }
        return collectedFolders;
    }

    private boolean isScannable(final String path) {
        final File folder = new File(path);

        try {
            // Only real directories whose canonical path equals their absolute path are checked;
            // symlinked paths, non-directories and errors all count as scannable.
            if (folder.isDirectory() && folder.getCanonicalFile().equals(folder.getAbsoluteFile())) {
                // A path containing "/." has a hidden component, for example /media/.cache, and is
                // treated like a folder holding .nomedia.
                boolean noMedia = hasNoMediaFile(folder) || path.contains("/.");
                if (!noMedia) {
                    noMedia = hasNoMediaAncestor(folder.getParentFile());
                }

                return !noMedia;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    private boolean hasNoMediaFile(final File dir) {
        // Only the folder itself is checked; ancestors are handled by hasNoMediaAncestor.
        return dir.isDirectory() && new File(dir, ".nomedia").exists();
    }

    private boolean hasNoMediaAncestor(final File dir) {
        File parent = dir;
        // Walks upward and stops once it reaches "/", so the root directory itself is never
        // checked.
        do {
            if (hasNoMediaFile(parent)) {
                return true;
            }
            parent = parent.getParentFile();
        } while (!parent.getAbsolutePath().equalsIgnoreCase("/"));
        return false;
    }

    private ArrayList<MediaItem> queryImages(final Context context) {
        ArrayList<MediaItem> collectedImages = new ArrayList<MediaItem>();
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA
        };
        final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            // DATE_ADDED DESC orders images only; queryAllMedia re-sorts the merged list.
            cursor = context.getContentResolver().query(queryUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // An empty result returns the empty list, and the finally block still closes the
            // cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return collectedImages;
            }

            final int contentUrlColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            final int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            do {
                // The per-row try lets one bad row be skipped without losing the rest.
                try {
                    if (cancelled) {
                        break;
                    }

                    final String path = cursor.getString(contentUrlColumnIndex);
                    String extension = GlitchStarUtils.getFileExtension(path);


                    final MediaItem.MediaType mediaType = MediaItem.MediaType.IMAGE;
                    final int id = cursor.getInt(idColumnIndex);
                    // DATE_ADDED is in seconds; multiplying by 1000L gives milliseconds in long
                    // arithmetic, so 1,500 s becomes 1,500,000 ms.
                    final long pos = cursor.getInt(dateColumnIndex) * 1000L;

                    // Only these four extensions, in any case, are kept; other images are skipped.
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") ||
                            extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")) {
                        collectedImages.add(new MediaItem(path, mediaType, pos, 0, id, false));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return collectedImages;
    }

    private ArrayList<MediaItem> queryVideos(final Context context) {
        ArrayList<MediaItem> collectedVideos = new ArrayList<MediaItem>();
        final String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
        };
        final Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try {

            // Sorts by Images.Media.DATE_ADDED; both constants resolve to the shared date_added
            // column.
            Cursor cursor = context.getContentResolver().query(queryUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                final int contentUrlColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final int dateColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                final int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                final int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);

                if (cursor.moveToFirst()) {

                    do {
                        try {
                            if (cancelled) {
                                break;
                            }

                            final String path = cursor.getString(contentUrlColumnIndex);

                            String extension = GlitchStarUtils.getFileExtension(path);
                            final long pos = cursor.getInt(dateColumnIndex) * 1000L;
                            final long duration = cursor.getLong(durationColumnIndex);
                            // continue in a do-while jumps to moveToNext, so zero-duration rows
                            // are skipped without ending the loop.
                            if (duration == 0) {
                                continue;
                            }
                            final int id = cursor.getInt(idColumnIndex);


                            // Only mp4, mov and 3gp videos are kept.
                            if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")) {
                                collectedVideos.add(new MediaItem(path, MediaItem.MediaType.VIDEO, pos, duration, id, true));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return collectedVideos;
    }
}
