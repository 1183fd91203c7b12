/*
 * Evaluates a cubic Bezier easing curve at one x position by building a path and sampling it with
 * the platform PathInterpolator.
 */
package com.obnevex.cinema.path;

import android.graphics.Path;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.animation.PathInterpolator;

public class VZPathGenerator {

    /**
     * Reused by every call and reset before each curve is drawn.
     */
    private static Path sPath = new Path();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static float getY(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float dx) {
        // PathInterpolator rejects paths that do not start at (0,0) and end at (1,1); such
        // failures print a stack trace and yield 0.
        try {
            sPath.reset();
            sPath.moveTo(x1, y1);
            sPath.cubicTo(x2, y2, x3, y3, x4, y4);
            return new PathInterpolator(sPath).getInterpolation(dx);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
