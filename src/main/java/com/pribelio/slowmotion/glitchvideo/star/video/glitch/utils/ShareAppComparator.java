/*
 * Orders share-target apps, given as ResolveInfo entries, by a fixed priority looked up from each
 * app's label. Entries with equal priority are then ordered by display name. The constructor fills
 * the label table and keeps the PackageManager used both for loading labels and for ordering by
 * name.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.HashMap;

public class ShareAppComparator implements Comparator {
    private PackageManager packageManager;
    private ResolveInfo.DisplayNameComparator nameComparator;


    private final HashMap<String, Integer> appPriorities = new HashMap<>();
    private final int defaultPriority;

    public int compare(Object obj, Object obj2) {
        return compareResolveInfo((ResolveInfo) obj, (ResolveInfo) obj2);
    }

    public ShareAppComparator(PackageManager pm) {
        appPriorities.put(SaveToGallery.galleryLabel, 1);
        appPriorities.put("WhatsApp", 3);
        appPriorities.put("YouTube", 4);
        appPriorities.put("Facebook", 5);
        appPriorities.put("Instagram", 6);
        appPriorities.put("Gmail", 7);
        appPriorities.put("Messenger", 8);
        appPriorities.put("WeChat", 9);
        // Unlisted labels sort after the listed ones. With eight distinct keys this value is 9,
        // equal to the highest listed value, so that app and all unlisted apps compare by name.
        defaultPriority = appPriorities.size() + 1;

        packageManager = pm;
        nameComparator = new ResolveInfo.DisplayNameComparator(pm);
    }

    public final int compareResolveInfo(ResolveInfo ri, ResolveInfo ri2) {
        int stageRi = getPriority(ri);
        int stageRi2 = getPriority(ri2);

        if (stageRi == stageRi2) {
            return nameComparator.compare(ri, ri2);
        } else {
            // Lower priority sorts first. The values stay small, so the subtraction cannot
            // overflow.
            return stageRi - stageRi2;
        }
    }

    private int getPriority(ResolveInfo info) {
        // A null entry gets priority 1, the same as the gallery label, which places it at the
        // front.
        if (info == null) {
            return 1;
        }

        try {
            String label = (String) info.loadLabel(packageManager);
            Integer priority = appPriorities.get(label);

            if (priority == null) {
                return defaultPriority;
            } else {
                return priority;
            }
        } catch (NullPointerException np) {
            return defaultPriority;
        }
    }
}
