package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview surface of the record screen. It draws a rule-of-thirds grid over the
 * viewport the recorder renders into (setViewport) when the grid is on.
 */
public class CameraSurfaceView extends SurfaceView {
    private final Paint gridPaint = new Paint();
    private boolean gridVisible;
    private int viewportLeft, viewportTop, viewportWidth, viewportHeight;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.argb(160, 255, 255, 255));
        gridPaint.setStrokeWidth(2f);
        setWillNotDraw(false);
    }

    public void setGridVisibility(boolean visible) {
        gridVisible = visible;
        invalidate();
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * The part of the view the preview fills; a width of 0 means the whole view.
     */
    public void setViewport(int left, int top, int width, int height) {
        viewportLeft = left;
        viewportTop = top;
        viewportWidth = width;
        viewportHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gridVisible) return;
        float left = viewportWidth > 0 ? viewportLeft : 0;
        float top = viewportWidth > 0 ? viewportTop : 0;
        float width = viewportWidth > 0 ? viewportWidth : getWidth();
        float height = viewportWidth > 0 ? viewportHeight : getHeight();
        for (int i = 1; i < 3; i++) {
            float x = left + width * i / 3;
            float y = top + height * i / 3;
            canvas.drawLine(x, top, x, top + height, gridPaint);
            canvas.drawLine(left, y, left + width, y, gridPaint);
        }
    }
}
