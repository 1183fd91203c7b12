/*
 * Common base for per-type builders: holds the shared thumbnail settings, and fitPreviewToRect
 * does nothing unless overridden.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Rect;

abstract class VZMediaDescriptionBuilder {

	VZThumbnailProperty mThumbnailProperty;

	VZMediaDescriptionBuilder(VZThumbnailProperty thumbnailProperty) {
		mThumbnailProperty = thumbnailProperty;
	}

	abstract void setMediaLocation(String mediaLocation);
	void fitPreviewToRect(Rect rect){}

}
