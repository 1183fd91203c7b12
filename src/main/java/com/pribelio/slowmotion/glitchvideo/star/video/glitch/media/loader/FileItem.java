package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

/**
 * An item that can be shown in a file list: a folder with its files grouped into sections.
 */
public interface FileItem {
    SectionGrouper getParent();

    String getDuration();
}
