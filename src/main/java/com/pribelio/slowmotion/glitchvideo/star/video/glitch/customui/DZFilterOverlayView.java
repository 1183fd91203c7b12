package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Drawn over the thumbnail strip: the band of the segment being applied, from its start to the
 * playhead in the middle. It shows while playing for an effect (pink for a video effect, blue
 * for an audio one) and always in text mode (white). The strip tells it its scroll.
 */
public class DZFilterOverlayView extends View {
    private final Paint bandPaint = new Paint();
    private float pixelsPerMs;
    private int scrollX, playheadX;
    private boolean paused = true, useFilter = true, textMode, segmentShown;
    private long segmentStart;

    public DZFilterOverlayView(Context context) {
        this(context, null);
    }

    public DZFilterOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * width: pixels of the whole strip; duration: of the movie, in microseconds.
     */
    public void setTimelineWidth(int width, long duration) {
        pixelsPerMs = duration > 0 ? width * 1000f / duration : 0;
        invalidate();
    }

    public void updateState(boolean paused, boolean useFilter) {
        this.paused = paused;
        this.useFilter = useFilter;
        invalidate();
    }

    public void setTextMode(boolean enable) {
        textMode = enable;
        invalidate();
    }

    public void clear() {
        segmentShown = false;
        invalidate();
    }

    void setSegment(boolean show, long start) {
        segmentShown = show;
        segmentStart = start;
        invalidate();
    }

    void onTimelineScrolled(int scrollX, int playheadX) {
        this.scrollX = scrollX;
        this.playheadX = playheadX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!segmentShown || (paused && !textMode)) {
            return;
        }
        int color = textMode ? 0x80ffffff
                : useFilter ? ContextCompat.getColor(getContext(), R.color.app_accent_pink) & 0x80ffffff : 0x8033b5e5;
        bandPaint.setColor(color);
        float startX = playheadX - scrollX + segmentStart * pixelsPerMs;
        canvas.drawRect(Math.min(startX, playheadX), 0, Math.max(startX, playheadX), getHeight(), bandPaint);
    }
}
