/*
 * Tests whether a point in the parent's coordinates lies inside the view's layout bounds shifted
 * by its translation, with edges counted as inside. Each translation gets 0.5 added and is then
 * truncated toward zero, so 2.6 becomes 3 and -1.7 becomes -1. Scale and rotation are not
 * considered.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewHitTest {
    public static boolean isPointInView (View view, int x, int y) {
        int offsetX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int offsetY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        int left = view.getLeft() + offsetX;
        int right = view.getRight() + offsetX;
        int top = view.getTop() + offsetY;
        int bottom = view.getBottom() + offsetY;

        return (x >= left && x <= right && y >= top && y <= bottom);
    }
}
