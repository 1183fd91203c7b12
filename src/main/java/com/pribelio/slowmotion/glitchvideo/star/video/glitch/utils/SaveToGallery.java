/*
 * Extends ResolveInfo so a custom entry can be handled like a resolved app, returning the icon
 * given to its constructor and a label read from resources.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

public class SaveToGallery extends ResolveInfo {
    /**
     * Read once when the class initialises, through the application context, so the label reflects
     * the locale at that moment.
     */
    public static final String galleryLabel = AADazzleApplication.getAppContext().getResources().getString(R.string.save_to_gallery);
    private Drawable icon;

    public SaveToGallery(Drawable icon) {
        // The label is kept in resolvePackageName, which loadLabel returns.
        resolvePackageName = galleryLabel;
        this.icon = icon;
    }

    @Override
    public Drawable loadIcon(PackageManager pm) {
        return icon;
    }

    @Override
    public CharSequence loadLabel(PackageManager pm) {
        return resolvePackageName;
    }
}
