/*
 * Covers its area with an opaque color except for one rectangular hole, so content beneath shows
 * through only there. onDraw fills the whole view, then draws the rectangle set by setClipRect
 * with a CLEAR transfer mode, which erases those pixels back to transparent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class CustomOverlay extends View {
    private Paint paint;
    private int backgroundColor;
    private RectF clipRect = new RectF();
    private Path clipPath;

    public CustomOverlay(Context context) {
        super(context);
        init(context);
    }

    public CustomOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CustomOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        backgroundColor = GlitchStarUtils.getColorCompat(context, R.color.color_black);
        // The hardware layer gives the view its own buffer, so CLEAR erases only this view's
        // pixels and not what the window drew behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        clipPath = new Path();
        clipRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // The path is rebuilt on each draw from the current rectangle.
        clipPath.reset();
        clipPath.addRect(clipRect, Path.Direction.CCW);
        canvas.drawPath(clipPath, paint);
    }

    /**
     * Coordinates are in this view's pixels. Each call redraws the view.
     */
    public void setClipRect(int left, int top, int right, int bottom) {
        this.clipRect.left = left;
        this.clipRect.top = top;
        this.clipRect.right = right;
        this.clipRect.bottom = bottom;
        invalidate();
    }
}
