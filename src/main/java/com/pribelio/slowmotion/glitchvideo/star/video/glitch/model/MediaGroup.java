/*
 * Holds one named media group: a path, a duration kept as a string, an int type and a list of
 * MediaItem. The list starts empty and can be swapped whole through setItems. The group also keeps
 * a link to a parent grouper, set from a SectionSource.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.FileItem;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.SectionGrouper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader.SectionSource;

import java.util.ArrayList;

public class MediaGroup implements FileItem {
   private static final String TAG = "MediaGroup";
   private ArrayList<MediaItem> items;
   private String duration;
   private String name;
   private String path;
   private int type;
   private SectionGrouper parent;

   public MediaGroup(String name, String path, String duration, int type) {
      this.name = name;
      this.path = path;
      this.duration = duration;
      this.type = type;
      items = new ArrayList<>();
   }

   public String getDuration() {
      return duration;
   }

   public void setItems(ArrayList<MediaItem> items) {
      this.items = items;
   }

   public SectionGrouper getParent() {
      return parent;
   }

   /**
    * The cast requires the SectionSource passed in to be a SectionGrouper; any other
    * implementation throws ClassCastException here.
    */
   public void setParent(SectionSource parent) {
      this.parent = (SectionGrouper) parent;
   }
}
