/*
 * Checks and requests runtime permissions through the support library. Below Lollipop both methods
 * return true without checking anything.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Collects every permission that is not granted and returns false if at least one exists. An
     * empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean permissionsAllowed = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;
        List<String> permissionsList = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            if (ContextCompat.checkSelfPermission(context, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissions[index]);
            }
        }
        if (permissionsList.size() > 0)
            return false;
        return permissionsAllowed;
    }

    /**
     * Requests only the denied subset: with three permissions of which one is granted, the dialog
     * asks for the other two. False means a request was started, and the outcome arrives in the
     * activity's onRequestPermissionsResult with requestCode. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public static boolean requestPermissionsIfNeeded(Context context, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;
        List<String> permissionsList = new ArrayList<>();
        for (int index = 0; index < permissions.length; index++) {
            if (ContextCompat.checkSelfPermission(context, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissions[index]);
            }
        }
        if (permissionsList.size() > 0) {
            String permissionsArray[] = new String[permissionsList.size()];
            permissionsList.toArray(permissionsArray);
            ActivityCompat.requestPermissions((Activity)context, permissionsArray, requestCode);
            return false;
        }
        return true;
    }
}
