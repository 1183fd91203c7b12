/*
 * Thumbnail bounds and PNG quality as shared constants, plus a per-instance output directory.
 */
package com.obnevex.cinema.mediaDescriptor;

class VZThumbnailProperty {
    static final int THUMBNAIL_WIDTH = 1280;
    static final int THUMBNAIL_HEIGHT = 1280;
    static final int THUMBNAIL_QUALITY = 100;
    String THUMBNAIL_DIRECTORY = null ;
}
