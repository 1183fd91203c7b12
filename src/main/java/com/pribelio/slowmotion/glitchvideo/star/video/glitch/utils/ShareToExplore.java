/*
 * Extends ResolveInfo in the same way but has no constructor. icon is never assigned, so loadIcon
 * returns null, and loadLabel returns whatever the caller puts in the public resolvePackageName
 * field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class ShareToExplore extends ResolveInfo {
    /**
     * Evaluated when the class initialises; nothing in this class reads it.
     */
    public static final String shareLabel = AADazzleApplication.getAppContext().getString(R.string.share_to_popular_videos);

    private Drawable icon;

    @Override
    public Drawable loadIcon(PackageManager pm) {
        return icon;
    }

    @Override
    public CharSequence loadLabel(PackageManager pm) {
        return resolvePackageName;
    }
}
