package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

/**
 * Marker interface for objects that group files into sections.
 */

public interface SectionSource {
}
