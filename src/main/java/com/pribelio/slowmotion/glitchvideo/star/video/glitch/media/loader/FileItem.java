package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

/**
 * Marker interface for items that can be shown in a file list.
 */
public interface FileItem {
}
