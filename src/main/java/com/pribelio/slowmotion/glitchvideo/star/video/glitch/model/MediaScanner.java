/*
 * Builds lists of MediaItem from three sources: the app's save directory on disk, MediaStore video
 * and image queries, and an On-boarding subfolder. listSavedVideos names every entry of the save
 * directory. filterVideos and findOnboardingVideo use MediaMetadataRetriever to keep only files
 * that report a video track, giving them index -1. MediaStore-based methods keep the row _ID as
 * the index and split rows by whether their path contains /glitchstar/. queryVideosAndImages walks
 * a video cursor and an image cursor in step through findLatestDate to interleave both into one
 * list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaScanner {

   private static final String TAG = "MediaScanner";
   /**
    * Columns requested from the video table; rows are later read by column name, not by the
    * numbered positions.
    */
   private final String[] projection = {MediaStore.Video.Media._ID, // 0
      MediaStore.Video.Media.DATA, // 1
      MediaStore.Video.Media.DISPLAY_NAME,// 2
      MediaStore.MediaColumns.SIZE, // 3
      MediaStore.Video.Media.DURATION, // 4
      MediaStore.Video.Media.DATE_TAKEN, // 5
      MediaStore.Images.Media.DATA // 6

   };

   /**
    * Returns every entry in the save directory, of any type, as an item whose only field is its
    * full path as name. An empty directory gives an empty list and a missing directory gives null.
    */
   public ArrayList<MediaItem> listSavedVideos() {

      try {
      ArrayList<MediaItem> items = new ArrayList<>();

      String filesPath = GlitchStarUtils.getGlitchstarDirPath();

      File filesDir = new File(filesPath);
      if (filesDir.exists()) {
         // list() returns null when the directory cannot be read; the resulting
         // NullPointerException at files.length is caught below, and the method returns null.
         String[] files = filesDir.list();
         if (files.length > 0) {
            for (String file : files) {
               MediaItem item = new MediaItem();
               item.setName(filesPath + File.separator + file);
               items.add(item);
            }
         }

         return items;

      } else {
         return null;
      }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Keeps only non-.gif entries whose metadata reports a video track, copying the path and the
    * duration string (milliseconds) into new items with index -1. One retriever is reused for
    * every path. A path that cannot be opened is skipped by the inner catch, so the rest of the
    * list is still checked. A null list fails at items.size(), and the throwable is rethrown
    * unchanged.
    */
   public ArrayList<MediaItem> filterVideos(ArrayList<MediaItem> items) {

      try {

      ArrayList<MediaItem> filteredItems = new ArrayList<>();

      MediaMetadataRetriever retriever = new MediaMetadataRetriever();

      for (int i = 0; i < items.size(); i++) {
         MediaItem item = null;
         try {
            item = new MediaItem();

            String path = items.get(i).getName();

            // The data source is set before the .gif test, so GIF paths are still opened; they are
            // never added either way.
            retriever.setDataSource(path);

            if (!path.endsWith(".gif")) {
               String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
               if ("yes".equals(hasVideo)) {
                  item.setName(path);
                  String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                  item.setType(MediaItem.MediaType.VIDEO);
                  item.setDuration(timeString);
                  item.setIndex(-1);
                  filteredItems.add(item);
               }
            }
         } catch (Exception e) {
         }
      }

      try {
         retriever.release();
      } catch (IOException ignored) {
      }

      return filteredItems;

      } catch (Throwable throwable) {

         throw throwable;
      }
   }

   /**
    * Counts every entry in the save directory, including non-video files and subfolders; a missing
    * or unreadable directory counts as 0.
    */
   public int countSavedVideos() {

      String filesPath = GlitchStarUtils.getGlitchstarDirPath();
      File vizmatoFilesDirectory = new File(filesPath);
      if (vizmatoFilesDirectory.exists()) {
         if (vizmatoFilesDirectory.listFiles() != null)
            return vizmatoFilesDirectory.listFiles().length;
         else
            return 0;
      } else {
         return 0;
      }
   }

   /**
    * select 0 returns videos whose path contains /glitchstar/ (the folder the app saves to), and
    * any other value returns the rest, newest added first. Rows without a duration and .avi files
    * are skipped. The index holds the MediaStore id. A null cursor gives an empty list.
    */
   public ArrayList<MediaItem> queryVideos(Context ctx, int select) {

      ArrayList<MediaItem> items = new ArrayList<>();

      Cursor cur = null;
      switch (select) {

         case 0: //Dazzle videos

            // The '%' wildcards match /glitchstar/ anywhere in the path; SQLite LIKE ignores ASCII
            // case, so /GlitchStar/ matches too.
            cur = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " LIKE '%" + "/glitchstar/" + "%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            break;

         default: //gallery videos

            // Rows with a null DATA value match neither LIKE nor NOT LIKE, so they appear under no
            // select value.
            cur = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " NOT LIKE '%" + "/glitchstar/" + "%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            break;
      }

      if (cur == null) {
         return items;
      }

      // Positions are visited in the DATE_ADDED DESC order of the query, so the list comes out
      // newest-added first.
      for (int i = 0; i < cur.getCount(); i++) {

         cur.moveToPosition(i);

         String durationCheck = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DURATION));

         if (durationCheck == null) {
            continue;
         }

         MediaItem item = new MediaItem();
         int videoId = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

         // The .avi test is case-sensitive, so a path ending in .AVI is kept.
         if (cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).endsWith(".avi")) {
            continue;
         } else {

            String title = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
            String duration = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
            item.setName(title);
            item.setType(MediaItem.MediaType.VIDEO);
            item.setDuration(duration);
            item.setIndex(videoId);

            items.add(item);
         }
      }

      cur.close();

      return items;
   }

   /**
    * Merges GIFs and videos into one list ordered by DATE_TAKEN, newest first. select picks videos
    * as in queryVideos, while images always come from paths containing /glitchstar/. GIF items are
    * marked selected with duration "0000"; video items are marked unselected.
    */
   public ArrayList<MediaItem> queryVideosAndImages(Context ctx, int select) {
      ArrayList<MediaItem> items = new ArrayList<>();

      Cursor videoCursor = null;
      Cursor imageCursor = null;

      switch (select) {

         case 0: //Dazzle videos

            videoCursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " LIKE '%" + "/glitchstar/" + "%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            break;

         default: //gallery videos

            videoCursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + " NOT LIKE '%" + "/glitchstar/" + "%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            break;
      }

      if (videoCursor == null) {
         return items;
      }

      String[] imageProjection = {MediaStore.Images.Media._ID, // 0
              MediaStore.Images.Media.DATA, // 1
              MediaStore.Images.ImageColumns.DATE_TAKEN, // 2
              MediaStore.Images.Media.DATA, // 3
      };

      // Each cursor is ordered by DATE_ADDED, while the merge below compares the DATE_TAKEN values
      // that findLatestDate returns.
      imageCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, MediaStore.Images.Media.DATA + " LIKE '%" + "/glitchstar/" + "%'", null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

      if (imageCursor == null) {
         return items;
      }

      // imageDate holds the date of the next GIF in imageCursor, and videoDate that of the next
      // mp4 in videoCursor. -1 means that source is exhausted.
      long imageDate = findLatestDate(imageCursor, ".gif");
      long videoDate = findLatestDate(videoCursor, ".mp4");

      // Each flag is true while its cursor sits on a matching row that has not yet been added.
      boolean flagImages = false, flagVideos = false;

      if (imageDate >= 0) {

         flagImages = true;
      }

      if (videoDate >= 0) {

         flagVideos = true;
      }

      // Merge GIFs and videos, newest first
      while (flagImages || flagVideos) {

         MediaItem item = new MediaItem();

         // The comparison is strict, so on equal dates the video is taken first. An exhausted
         // source holds -1, so once one side runs out every remaining pick comes from the other.
         // Example: imageDate 1000 and videoDate 1000 add the video; if videoDate then becomes -1,
         // the GIF dated 1000 is added next.
         if (imageDate > videoDate) {

            // The cursor still sits on the row whose date was just compared, because
            // findLatestDate stops on the matching row.
            int imageId = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String title = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));

            item.setName(title);
            // Neither branch sets a type, unlike queryVideos, which marks its items VIDEO.
            item.setDuration("0000");
            item.setIndex(imageId);
            item.setSelected(true);

            items.add(item);

            imageDate = findLatestDate(imageCursor, ".gif");
            if (imageDate >= 0) {

               flagImages = true;
            } else {

               flagImages = false;
            }

         } else {

            int videoId = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            String duration = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

            item.setName(title);
            item.setDuration(duration);
            item.setIndex(videoId);
            item.setSelected(false);

            items.add(item);

            videoDate = findLatestDate(videoCursor, ".mp4");

            if (videoDate >= 0) {
               flagVideos = true;
            } else {
               flagVideos = false;
            }
         }

         if (!flagImages && !flagVideos) {
            break;
         }

      }

      imageCursor.close();
      videoCursor.close();
      imageCursor.close();

      return items;
   }

   /**
    * Advances cur from its current position to the next row whose path ends with fileType and
    * exists on disk. It leaves the cursor on that row and returns its DATE_TAKEN, consuming
    * non-matching rows on the way. It returns -1, with the cursor past the end, when none remain.
    * The Images column constants also work on the video cursor because both tables name their DATA
    * and DATE_TAKEN columns the same.
    */
   private long findLatestDate(Cursor cur, String fileType) {

      while (cur.moveToNext()) {

         String dataPath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

         File file = new File(dataPath);

         // The suffix test is case-sensitive, so files ending in .GIF or .MP4 are passed over.
         if (file.exists() && dataPath.endsWith(fileType)) {
            return cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
         }

      }

      return -1;
   }

   /**
    * Looks in the On-boarding subfolder of the save directory. Returns a one-item list when the
    * chosen file reports a video track, and an empty list when it does not. Returns null when the
    * folder is missing or empty, or when the file cannot be read.
    */
   public ArrayList<MediaItem> findOnboardingVideo() {
      ArrayList<MediaItem> items = new ArrayList<>();
      String tempPath = null;

      String filesPath = GlitchStarUtils.getGlitchstarDirPath();
      filesPath = filesPath + File.separator + "On-boarding";
      File filesDir = new File(filesPath);
      Log.d("firstvideo", "fetchFirstPath: " + filesDir);
      String[] fileTemp = filesDir.list();
      Log.d("firstvideo", "fetchFirstPath: " + fileTemp);
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      MediaItem item = new MediaItem();

      if (fileTemp != null && (fileTemp.length != 0)) {
         // Each pass overwrites tempPath, so only the last name in the listing is examined, and
         // File.list gives no ordering guarantee.
         for (String file : fileTemp) {
            try {
               tempPath = filesPath + File.separator + file;
            } catch (Exception e) {
            }
         }
      }

      if (tempPath != null) {
         try {
            retriever.setDataSource(tempPath);

            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if ("yes".equals(hasVideo)) {
               item.setName(tempPath);
               String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
               item.setType(MediaItem.MediaType.VIDEO);
               item.setDuration(timeString);
               item.setIndex(-1);
               items.add(item);
            }
            retriever.release();
            return items;
         } catch (Exception e) {
            try {
               retriever.release();
            } catch (IOException ignored) {
            }
            return null;
         }
      } else {
         try {
            retriever.release();
         } catch (IOException ignored) {
         }
         return null;
      }
   }
}
